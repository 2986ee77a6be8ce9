/*
 * Converts a SuCommand.DoProduct to and from a JSON object with the keys "type", "display" and
 * "productKey", whose names match the property names. The values go through adapters that the
 * Moshi instance provides for SuCommand.Type, the imported Display.Position and String, so those
 * adapters decide how type and display look in JSON. fromJson gathers the three values in any
 * order, ignores other keys, and throws JsonDataException when one is missing or null. toJson
 * writes the three keys in a fixed order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonDataException
import app.privetec.machine.Display

public class SuCommand_DoProductJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<SuCommand.DoProduct>() {
    /**
     * Key matching is exact and case-sensitive, so a key spelled "Type" takes the -1 branch and is
     * skipped; the object then fails as missing 'type'.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
            com.squareup.moshi.JsonReader.Options.of("type", "display", "productKey")
    private val typeAdapter: com.squareup.moshi.JsonAdapter<SuCommand.Type> =
            moshi.adapter(SuCommand.Type::class.java, kotlin.collections.emptySet(), "type")
    private val positionAdapter: com.squareup.moshi.JsonAdapter<Display.Position> =
            moshi.adapter(Display.Position::class.java, kotlin.collections.emptySet(), "display")
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
            moshi.adapter(String::class.java, kotlin.collections.emptySet(), "productKey")

    public override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("SuCommand.DoProduct").append(')') }

    public override fun fromJson(reader: com.squareup.moshi.JsonReader): SuCommand.DoProduct {
        var type: SuCommand.Type? = null
        var display: Display.Position? = null
        var productKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = typeAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'type' was null at ${reader.path}")
                }
                1 -> {
                    display = positionAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'display' was null at ${reader.path}")
                }
                2 -> {
                    productKey = stringAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'productKey' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A round trip keeps every value, because toJson writes exactly the three keys this
        // constructor call requires.
        return SuCommand.DoProduct(
                type = type ?: throw JsonDataException("Required property 'type' missing at " + reader.getPath()),
                display = display ?: throw JsonDataException("Required property 'display' missing at " + reader.getPath()),
                productKey = productKey ?: throw JsonDataException("Required property 'productKey' missing at " + reader.getPath())
        )
    }

    /**
     * A null command is rejected outright. A caller that may hold null must use this adapter's
     * nullSafe() wrapper, which writes a JSON null instead.
     */
    public override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: SuCommand.DoProduct?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("display")
        positionAdapter.toJson(writer, value_.display)
        writer.name("productKey")
        stringAdapter.toJson(writer, value_.productKey)
        writer.endObject()
    }
}
