/*
 * Converts a PaymentResult to and from a JSON object whose keys are "OrderCode" and "Paid", which
 * map onto the orderNo and paid properties. fromJson reads each recognized key into a nullable
 * local in whatever order the keys arrive and skips unknown keys. It builds the result only after
 * the closing brace, so a key that is absent or explicitly null raises JsonDataException instead
 * of producing a partial object. toJson writes both keys in a fixed order through the same two
 * delegate adapters.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonDataException

public class PaymentResultJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<PaymentResult>() {
    /**
     * The order of names sets the indices that fromJson matches: selectName returns 0 for
     * "OrderCode" and 1 for "Paid", so reordering this list without changing the when branches
     * routes keys to the wrong branch.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
            com.squareup.moshi.JsonReader.Options.of("OrderCode", "Paid")
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "orderNo")
    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType, kotlin.collections.emptySet(), "paid")

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("PaymentResult").append(')') }

    public override fun fromJson(reader: com.squareup.moshi.JsonReader): PaymentResult {
        var orderNo: String? = null
        var paid: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so for {"Paid":false,"Paid":true} paid
            // ends as true.
            when (reader.selectName(options)) {
                0 -> {
                    orderNo = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'orderNo' was null at ${reader.path}")
                }
                1 -> {
                    paid = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'paid' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PaymentResult(
                orderNo = orderNo ?: throw JsonDataException("Required property 'orderNo' missing at " + reader.getPath()),
                paid = paid ?: throw JsonDataException("Required property 'paid' missing at " + reader.getPath())
        )
    }

    public override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: PaymentResult?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("OrderCode")
        stringAdapter.toJson(writer, value_.orderNo)
        writer.name("Paid")
        booleanAdapter.toJson(writer, value_.paid)
        writer.endObject()
    }
}
