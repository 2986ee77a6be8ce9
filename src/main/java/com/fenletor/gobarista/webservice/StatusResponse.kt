package com.fenletor.gobarista.webservice

import com.squareup.moshi.JsonClass

/** The web service's answer to an upload: 0 is accepted. */
@JsonClass(generateAdapter = true)
data class StatusResponse(val statusCode: Int, val message: String?)
