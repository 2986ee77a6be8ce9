/*
 * Converts Order objects to and from JSON objects with the keys OrderCode, OrderDate, OrderTime,
 * OrderAmount, Coffee and PayMethod, which map onto the properties no, date, time, amount, coffee
 * and payments. The constructor looks up one delegate adapter per value type from the given Moshi
 * instance, and both directions pass each value through those delegates. Reading accepts the keys
 * in any order and stores each value in a local nullable. The Order is built only after the
 * closing brace, so a JSON null fails at once but an absent key fails only at the end. Writing
 * emits all six keys in one fixed order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class OrderJsonAdapter(moshi: Moshi) : JsonAdapter<Order>() {
    /**
     * Each name's position here is the index selectName returns, so the when branches in fromJson
     * depend on this order; inserting a name would shift every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("OrderCode", "OrderDate",
            "OrderTime", "OrderAmount", "Coffee", "PayMethod")

    /**
     * This one String adapter handles OrderCode, OrderDate and OrderTime alike, not only the
     * property named in its last argument.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "no")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
            "amount")

    private val coffeeAdapter: JsonAdapter<Coffee> = moshi.adapter(Coffee::class.java, emptySet(),
            "coffee")

    /**
     * Reads and writes PayMethod as a JSON array, with each element handled by whatever Payment
     * adapter this same Moshi instance supplies.
     */
    private val arrayOfPaymentAdapter: JsonAdapter<Array<Payment>> = moshi.adapter(Types.arrayOf(Payment::class.java), emptySet(),
            "payments")

    override fun fromJson(reader: JsonReader): Order? {
        var no: String? = null
        var date: String? = null
        var time: String? = null
        var amount: Float? = null
        var coffee: Coffee? = null
        var payments: Array<Payment>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the matched name's index in options, or -1 for any other key; a
            // repeated key simply overwrites the value read earlier.
            when (reader.selectName(options)) {
                0 -> {
                    no = stringAdapter.fromJson(reader)
                    if (no == null) {
                        throw JsonDataException("Non-null value 'no' was null at " + reader.path)
                    }
                }
                1 -> {
                    date = stringAdapter.fromJson(reader)
                    if (date == null) {
                        throw JsonDataException("Non-null value 'date' was null at " + reader.path)
                    }
                }
                2 -> {
                    time = stringAdapter.fromJson(reader)
                    if (time == null) {
                        throw JsonDataException("Non-null value 'time' was null at " + reader.path)
                    }
                }
                3 -> {
                    amount = floatAdapter.fromJson(reader)
                    if (amount == null) {
                        throw JsonDataException("Non-null value 'amount' was null at " + reader.path)
                    }
                }
                4 -> {
                    coffee = coffeeAdapter.fromJson(reader)
                    if (coffee == null) {
                        throw JsonDataException("Non-null value 'coffee' was null at " + reader.path)
                    }
                }
                5 -> {
                    payments = arrayOfPaymentAdapter.fromJson(reader)
                    if (payments == null) {
                        throw JsonDataException("Non-null value 'payments' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipName has already consumed the key, so skipValue discards its value,
                    // including a nested object or array, and leaves the reader at the next name.
                    reader.skipValue()
                }
            }
        }
        // The required-property checks run only after endObject, so {"OrderCode":"A1"} is read to
        // the end and then fails on 'date', the first missing property in constructor argument
        // order.
        reader.endObject()
        return Order(
                no = no ?: throw JsonDataException("Required property 'no' missing at " + reader.path),
                date = date ?: throw JsonDataException("Required property 'date' missing at " + reader.path),
                time = time ?: throw JsonDataException("Required property 'time' missing at " + reader.path),
                amount = amount ?: throw JsonDataException("Required property 'amount' missing at " + reader.path),
                coffee = coffee ?: throw JsonDataException("Required property 'coffee' missing at " + reader.path),
                payments = payments ?: throw JsonDataException("Required property 'payments' missing at " + reader.path)
        )
    }

    override fun toJson(writer: JsonWriter, value: Order?) {
        if (value == null) {
            // This adapter cannot write null itself; wrapping it with nullSafe() makes it emit
            // JSON null instead of throwing.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, so output from here parses back through
        // fromJson.
        writer.beginObject()
        writer.name("OrderCode")
        stringAdapter.toJson(writer, value.no)
        writer.name("OrderDate")
        stringAdapter.toJson(writer, value.date)
        writer.name("OrderTime")
        stringAdapter.toJson(writer, value.time)
        writer.name("OrderAmount")
        floatAdapter.toJson(writer, value.amount)
        writer.name("Coffee")
        coffeeAdapter.toJson(writer, value.coffee)
        writer.name("PayMethod")
        arrayOfPaymentAdapter.toJson(writer, value.payments)
        writer.endObject()
    }

    /**
     * Produces the text GeneratedJsonAdapter(Order); 40 is only the builder's starting capacity.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("Order").append(')')
    }
}
