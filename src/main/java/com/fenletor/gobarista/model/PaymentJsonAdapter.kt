/*
 * Converts Payment objects to and from JSON objects with the keys PayMethodCode,
 * PayMethodInvoiceNo, PayMethodName and PaymentQR, which map to code, invoiceNo, names and link.
 * Three of the values are strings read through one shared String adapter. PayMethodName is a
 * nested value handled by a Texts adapter from the same Moshi instance. Reading accepts the keys
 * in any order and builds the Payment only after the object closes, while writing emits all four
 * keys.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PaymentJsonAdapter(moshi: Moshi) : JsonAdapter<Payment>() {
    /**
     * Index order here must match the when branches in fromJson: 0 is code, 1 is invoiceNo, 2 is
     * names and 3 is link.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("PayMethodCode",
            "PayMethodInvoiceNo", "PayMethodName", "PaymentQR")

    /**
     * Despite its last argument, this adapter handles code, invoiceNo and link alike.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "code")

    private val textsAdapter: JsonAdapter<Texts> = moshi.adapter(Texts::class.java, emptySet(),
            "names")

    override fun fromJson(reader: JsonReader): Payment? {
        var code: String? = null
        var invoiceNo: String? = null
        var names: Texts? = null
        var link: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = stringAdapter.fromJson(reader)
                    if (code == null) {
                        throw JsonDataException("Non-null value 'code' was null at " + reader.path)
                    }
                }
                1 -> {
                    invoiceNo = stringAdapter.fromJson(reader)
                    if (invoiceNo == null) {
                        throw JsonDataException("Non-null value 'invoiceNo' was null at "
                                + reader.path)
                    }
                }
                2 -> {
                    // PayMethodName is parsed as a nested Texts value rather than a string; a JSON
                    // null fails here, but an absent key fails only after endObject.
                    names = textsAdapter.fromJson(reader)
                    if (names == null) {
                        throw JsonDataException("Non-null value 'names' was null at " + reader.path)
                    }
                }
                3 -> {
                    link = stringAdapter.fromJson(reader)
                    if (link == null) {
                        throw JsonDataException("Non-null value 'link' was null at " + reader.path)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value lets unknown keys, even those holding
                    // nested structures, pass without breaking the scan.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing properties are checked in constructor argument order, so an object that lacks
        // both invoiceNo and link reports invoiceNo.
        return Payment(
                code = code ?: throw JsonDataException("Required property 'code' missing at " + reader.path),
                invoiceNo = invoiceNo ?: throw JsonDataException("Required property 'invoiceNo' missing at " + reader.path),
                names = names ?: throw JsonDataException("Required property 'names' missing at " + reader.path),
                link = link ?: throw JsonDataException("Required property 'link' missing at " + reader.path)
        )
    }

    override fun toJson(writer: JsonWriter, value: Payment?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same order as options, so output from here parses back through
        // fromJson.
        writer.beginObject()
        writer.name("PayMethodCode")
        stringAdapter.toJson(writer, value.code)
        writer.name("PayMethodInvoiceNo")
        stringAdapter.toJson(writer, value.invoiceNo)
        writer.name("PayMethodName")
        textsAdapter.toJson(writer, value.names)
        writer.name("PaymentQR")
        stringAdapter.toJson(writer, value.link)
        writer.endObject()
    }

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("Payment").append(')')
    }
}
