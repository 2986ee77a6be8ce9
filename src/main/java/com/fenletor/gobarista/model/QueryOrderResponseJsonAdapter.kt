/*
 * Converts a QueryOrderResponse to and from a JSON object with the keys "Status", "Message" and
 * "Order", bound to statusCode, message and order. The Order value is parsed and written by
 * whatever adapter the Moshi instance supplies for OrderStatus, so errors in the nested object
 * come from that adapter. All three keys are required and non-null, and reading succeeds only when
 * each has appeared at least once.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonDataException

public class QueryOrderResponseJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<QueryOrderResponse>() {
    /**
     * The order of names fixes the indices 0, 1 and 2 that fromJson matches, so reordering this
     * list without changing the when branches routes keys to the wrong branch.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
            com.squareup.moshi.JsonReader.Options.of("Status", "Message", "Order")
    private val intAdapter: com.squareup.moshi.JsonAdapter<Int> =
            moshi.adapter(Int::class.javaPrimitiveType, kotlin.collections.emptySet(), "statusCode")
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "message")
    private val orderStatusAdapter: com.squareup.moshi.JsonAdapter<OrderStatus> =
            moshi.adapter(OrderStatus::class.java, kotlin.collections.emptySet(), "order")

    public override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("QueryOrderResponse").append(')') }

    public override fun fromJson(reader: com.squareup.moshi.JsonReader): QueryOrderResponse {
        var statusCode: Int? = null
        var message: String? = null
        var order: OrderStatus? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    statusCode = intAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'statusCode' was null at ${reader.path}")
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'message' was null at ${reader.path}")
                }
                2 -> {
                    order = orderStatusAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'order' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the unknown key's entire value, including any nested
                    // object or array, so the next hasNext call sees the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Presence is checked only after endObject, once the whole object is consumed. For
        // {"Status":200,"Message":"ok"} the order check throws "Required property 'order'
        // missing".
        return QueryOrderResponse(
                statusCode = statusCode ?: throw JsonDataException("Required property 'statusCode' missing at " + reader.getPath()),
                message = message ?: throw JsonDataException("Required property 'message' missing at " + reader.getPath()),
                order = order ?: throw JsonDataException("Required property 'order' missing at " + reader.getPath())
        )
    }

    public override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: QueryOrderResponse?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        intAdapter.toJson(writer, value_.statusCode)
        writer.name("Message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("Order")
        orderStatusAdapter.toJson(writer, value_.order)
        writer.endObject()
    }
}
