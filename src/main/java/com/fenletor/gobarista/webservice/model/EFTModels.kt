package com.fenletor.gobarista.webservice.model

import com.squareup.moshi.JsonClass

/* The EFT payment terminal's messages, with the fields as their generated adapters build them. */

enum class EFTType(val value: String) {
    OCTOPUS("OCTOPUS"),
    EDC("EDC");

    companion object {
        fun fromValue(value: String) = values().first { it.value == value }
    }
}

enum class EFTCommand(val value: String) {
    SALE("SALE"),
    RETRIEVAL("RETRIEVAL"),
    ECHO("ECHO");

    companion object {
        fun fromValue(value: String) = values().first { it.value == value }
    }
}

enum class EFTStatus(val value: String) {
    APPROVED("00"),
    DECLINED("01"),
    ERROR("99");

    companion object {
        fun fromValue(value: String) = values().first { it.value == value }
    }
}

/** A sale of [amount] dollars, referenced by the invoice number [refNo]; PRINT "N" prints no slip. */
@JsonClass(generateAdapter = true)
data class EFTSaleRequest(val type: EFTType, val amount: Float, val refNo: String) {
    var cmd: EFTCommand = EFTCommand.SALE
    var print: String = "N"
}

@JsonClass(generateAdapter = true)
data class EFTRetrievalRequest(val type: EFTType, val refNo: String) {
    var cmd: EFTCommand = EFTCommand.RETRIEVAL
    var print: String = "N"
}

data class EFTEchoRequest(val type: EFTType) {
    val cmd: EFTCommand = EFTCommand.ECHO
}

@JsonClass(generateAdapter = true)
data class EFTResponse(val status: EFTStatus)
