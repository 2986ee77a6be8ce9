package com.fenletor.gobarista.webservice

import com.squareup.moshi.JsonClass

/* The web service's request bodies, with the fields as their generated adapters build them. */

@JsonClass(generateAdapter = true)
data class CreateOrderRequest(val display: Int, val productKey: Int)

@JsonClass(generateAdapter = true)
data class QueryOrderRequest(val orderNo: String)

@JsonClass(generateAdapter = true)
data class UploadDoProductRequest(val orderNo: String, val isSuccess: Boolean, val remarks: String)

@JsonClass(generateAdapter = true)
data class UpdatePaymentStatusRequest(
    val orderNo: String,
    val invoiceNo: String,
    val isSuccess: Boolean,
    val remark: String?
)
