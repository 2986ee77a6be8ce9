/*
 * Maps a QueryOrderRequest to and from a one-key JSON object, where the "OrderCode" key holds the
 * orderNo string. fromJson reads keys until the object ends, keeps the last "OrderCode" value seen
 * and ignores every other key. toJson writes just that key.
 */
package com.fenletor.gobarista.webservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * GENERATED CODE - DO NOT MODIFY BY HAND
 */
class QueryOrderRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<QueryOrderRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("OrderCode")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderNo")

    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("QueryOrderRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): QueryOrderRequest {
        var orderNo: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here fails at once, while a missing key only fails after endObject,
                // when the constructor argument is built.
                0 -> orderNo = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'orderNo' was null at ${reader.path}")
                -1 -> {
                    // selectName does not consume an unknown name, so skipName and then skipValue
                    // discard the whole pair. For example, {"OrderCode":"A1","x":5} yields orderNo
                    // "A1".
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return QueryOrderRequest(
            orderNo = orderNo
                    ?: throw JsonDataException("Required property 'orderNo' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: QueryOrderRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("OrderCode")
        stringAdapter.toJson(writer, value.orderNo)
        writer.endObject()
    }
}
