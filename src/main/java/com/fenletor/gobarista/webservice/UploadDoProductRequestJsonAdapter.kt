/*
 * Serializes an UploadDoProductRequest to and from a JSON object with "OrderCode", "Process" and
 * "Remarks", bound to orderNo, isSuccess and remarks. fromJson reads keys in any order and routes
 * them by their index in options. It constructs the request only after endObject, where it checks
 * that every property was seen. toJson writes the three keys in that same order. All three
 * properties are required and non-null, so "Remarks" is mandatory here, and one String adapter
 * serves both string fields.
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
class UploadDoProductRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UploadDoProductRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("OrderCode", "Process", "Remarks")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderNo")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isSuccess")

    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("UploadDoProductRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): UploadDoProductRequest {
        var orderNo: String? = null
        var isSuccess: Boolean? = null
        var remarks: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> orderNo = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'orderNo' was null at ${reader.path}")
                1 -> isSuccess = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'isSuccess' was null at ${reader.path}")
                // Remarks goes through the same non-null path as orderNo. For example,
                // {"OrderCode":"A","Process":true,"Remarks":null} throws here instead of producing
                // a null remarks.
                2 -> remarks = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'remarks' was null at ${reader.path}")
                -1 -> {
                    // An unrecognised key gets -1 and is dropped together with its value, since
                    // selectName leaves an unmatched name unconsumed.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in property order, so an object missing both "OrderCode" and "Remarks"
        // reports only the missing orderNo.
        return UploadDoProductRequest(
            orderNo = orderNo
                    ?: throw JsonDataException("Required property 'orderNo' missing at ${reader.path}"),
            isSuccess = isSuccess
                    ?: throw JsonDataException("Required property 'isSuccess' missing at ${reader.path}"),
            remarks = remarks
                    ?: throw JsonDataException("Required property 'remarks' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: UploadDoProductRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("OrderCode")
        stringAdapter.toJson(writer, value.orderNo)
        writer.name("Process")
        booleanAdapter.toJson(writer, value.isSuccess)
        writer.name("Remarks")
        stringAdapter.toJson(writer, value.remarks)
        writer.endObject()
    }
}
