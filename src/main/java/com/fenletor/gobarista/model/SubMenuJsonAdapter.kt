/*
 * Converts a SubMenu to and from a JSON object with the single key "Coffee", whose JSON array
 * value maps onto the coffees property as an Array of Coffee. The array adapter that the Moshi
 * instance builds for Coffee[] reads and writes the elements, and fromJson skips any other keys.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonDataException

public class SubMenuJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<SubMenu>() {
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of("Coffee")
    /**
     * Types.arrayOf builds the Coffee[] array type, so Moshi returns an adapter for the whole
     * array rather than for a single Coffee.
     */
    private val arrayOfCoffeeAdapter: com.squareup.moshi.JsonAdapter<kotlin.Array<Coffee>> =
            moshi.adapter(com.squareup.moshi.Types.arrayOf(Coffee::class.java), kotlin.collections.emptySet(), "coffees")

    public override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("SubMenu").append(')') }

    public override fun fromJson(reader: com.squareup.moshi.JsonReader): SubMenu {
        var coffees: kotlin.Array<Coffee>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    coffees = arrayOfCoffeeAdapter.fromJson(reader) ?: throw JsonDataException(
                            "Non-null value 'coffees' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An empty array [] is accepted and yields an empty coffees array; only an absent or null
        // "Coffee" key throws.
        return SubMenu(
                coffees = coffees ?: throw JsonDataException("Required property 'coffees' missing at " + reader.getPath())
        )
    }

    public override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: SubMenu?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Coffee")
        arrayOfCoffeeAdapter.toJson(writer, value_.coffees)
        writer.endObject()
    }
}
