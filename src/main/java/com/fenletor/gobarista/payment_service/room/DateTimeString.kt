package com.fenletor.gobarista.payment_service.room

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.ToJson
import org.threeten.bp.LocalDateTime

/** A date-time that travels in JSON as the same ISO string that the sale_records columns hold. */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class DateTimeString

class DateTimeStringAdapter {
    @ToJson
    fun toJson(@DateTimeString date: LocalDateTime): String = date.toString()

    @FromJson
    @DateTimeString
    fun fromJson(value: String): LocalDateTime = LocalDateTime.parse(value)
}
