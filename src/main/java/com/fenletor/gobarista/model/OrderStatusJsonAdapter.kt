/*
 * Converts OrderStatus to and from a JSON object that holds a single PaidStatus integer, mapped to
 * the paidStatus property. When reading, any other keys are skipped, and a PaidStatus that is null
 * or absent raises JsonDataException.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrderStatusJsonAdapter(moshi: Moshi): JsonAdapter<OrderStatus>() {
    private val options: JsonReader.Options = JsonReader.Options.of("PaidStatus")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "paidStatus")

    override fun fromJson(reader: JsonReader): OrderStatus? {
        var paidStatus: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null fails here at once, while a missing key is only caught after
                    // endObject below; for example, {"PaidStatus":1,"Note":"x"} yields paidStatus
                    // 1 and skips Note.
                    paidStatus = intAdapter.fromJson(reader)
                    if (paidStatus == null) {
                        throw JsonDataException("Non-null value 'paidStatus' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OrderStatus(
                paidStatus = paidStatus ?: throw JsonDataException("Required property 'paidStatus' missing at " + reader.path)
        )
    }

    override fun toJson(writer: JsonWriter, value: OrderStatus?) {
        // A null input throws instead of writing JSON null; wrapping the adapter with nullSafe()
        // handles that case.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("PaidStatus")
        intAdapter.toJson(writer, value.paidStatus)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("OrderStatus").append(')')
    }
}
