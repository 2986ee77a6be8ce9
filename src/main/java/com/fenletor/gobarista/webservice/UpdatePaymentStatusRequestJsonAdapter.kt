/*
 * Reads and writes an UpdatePaymentStatusRequest as a JSON object keyed "OrderCode",
 * "PayMethodInvoiceNo", "Process" and "Remarks", mapped to orderNo, invoiceNo, isSuccess and
 * remark. fromJson scans the keys in any order and dispatches each one by its index in options to
 * one of three adapters. It builds the request once the object closes. toJson emits the four keys
 * in option order. The first three values are required and non-null, while remark may be null or
 * absent.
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
class UpdatePaymentStatusRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdatePaymentStatusRequest>() {
    /**
     * Positions 0 to 3 match the when branches in fromJson, so this list and those branches must
     * change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("OrderCode", "PayMethodInvoiceNo", "Process",
            "Remarks")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orderNo")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isSuccess")

    /**
     * This adapter is looked up with the same arguments as stringAdapter. The difference lies in
     * the callers: values read through this one are stored as-is, so a JSON null leaves remark
     * null instead of throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "remark")

    override fun toString(): String = buildString(52) {
            append("GeneratedJsonAdapter(").append("UpdatePaymentStatusRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): UpdatePaymentStatusRequest {
        var orderNo: String? = null
        var invoiceNo: String? = null
        var isSuccess: Boolean? = null
        var remark: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> orderNo = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'orderNo' was null at ${reader.path}")
                1 -> invoiceNo = stringAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'invoiceNo' was null at ${reader.path}")
                2 -> isSuccess = booleanAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'isSuccess' was null at ${reader.path}")
                // There is no null check here, so "Remarks": null and a missing "Remarks" both end
                // with remark null. A later duplicate key overwrites an earlier one.
                3 -> remark = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return UpdatePaymentStatusRequest(
            orderNo = orderNo
                    ?: throw JsonDataException("Required property 'orderNo' missing at ${reader.path}"),
            invoiceNo = invoiceNo
                    ?: throw JsonDataException("Required property 'invoiceNo' missing at ${reader.path}"),
            isSuccess = isSuccess
                    ?: throw JsonDataException("Required property 'isSuccess' missing at ${reader.path}"),
            remark = remark
        )
    }

    override fun toJson(writer: JsonWriter, value: UpdatePaymentStatusRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("OrderCode")
        stringAdapter.toJson(writer, value.orderNo)
        writer.name("PayMethodInvoiceNo")
        stringAdapter.toJson(writer, value.invoiceNo)
        writer.name("Process")
        booleanAdapter.toJson(writer, value.isSuccess)
        writer.name("Remarks")
        // A null remark still gets its name written. Whether the key actually appears in the
        // output then depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value.remark)
        writer.endObject()
    }
}
