/*
 * Converts a CreateOrderRequest to and from a JSON object whose keys differ from the property
 * names: "Menu" carries display and "DeviceCoffeeCode" carries productKey. fromJson walks the
 * object once and matches each key by its index in options. toJson writes the two keys in a fixed
 * order. Both directions parse or write the values through one shared Int adapter. Both properties
 * are required and non-null, so a JSON null or a missing key ends in JsonDataException.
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
class CreateOrderRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateOrderRequest>() {
    /**
     * The index order here drives the when branches in fromJson, where 0 is "Menu" and 1 is
     * "DeviceCoffeeCode". Reordering these names without reordering the branches would swap the
     * two values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Menu", "DeviceCoffeeCode")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "display")

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("CreateOrderRequest").append(')')
        }

    override fun fromJson(reader: JsonReader): CreateOrderRequest {
        var productKey: Int? = null
        var display: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> display = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'display' was null at ${reader.path}")
                1 -> productKey = intAdapter.fromJson(reader)
                        ?: throw JsonDataException("Non-null value 'productKey' was null at ${reader.path}")
                -1 -> {
                    // selectName leaves an unmatched name unread, so it must be skipped before its
                    // value. Extra keys are therefore ignored rather than rejected.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return CreateOrderRequest(
            display = display
                    ?: throw JsonDataException("Required property 'display' missing at ${reader.path}"),
            productKey = productKey
                    ?: throw JsonDataException("Required property 'productKey' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: CreateOrderRequest?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Menu")
        intAdapter.toJson(writer, value.display)
        writer.name("DeviceCoffeeCode")
        intAdapter.toJson(writer, value.productKey)
        writer.endObject()
    }
}
