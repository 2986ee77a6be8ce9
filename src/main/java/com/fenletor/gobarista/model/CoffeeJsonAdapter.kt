/*
 * Moshi adapter for Coffee that maps the JSON keys CoffeeCode, CoffeeName and Description to code,
 * names and description, handing each value to the adapter for its type. fromJson accepts the keys
 * in any order, skips unknown ones and requires all three. toJson writes them back under the same
 * keys in a fixed order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CoffeeJsonAdapter(moshi: Moshi) : JsonAdapter<Coffee>() {
    /**
     * The order here sets the indexes selectName returns: 0 for CoffeeCode, 1 for CoffeeName, 2
     * for Description.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("CoffeeCode", "CoffeeName", "Description")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val textsAdapter: JsonAdapter<Texts> = moshi.adapter(Texts::class.java, emptySet(), "names")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "description")

    override fun fromJson(reader: JsonReader): Coffee? {
        var code: Int? = null
        var names: Texts? = null
        var description: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails at once; an absent key is caught after the loop. A
                // repeated key keeps its last value.
                0 -> code = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'code' was null at ${reader.path}")
                1 -> names = textsAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'names' was null at ${reader.path}")
                2 -> description = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'description' was null at ${reader.path}")
                -1 -> {
                    // -1 means an unlisted key: both its name and its value must be skipped to
                    // reach the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"CoffeeCode":5} parses up to here and then fails on the missing names.
        return Coffee(
            code = code ?: throw JsonDataException("Required property 'code' missing at ${reader.path}"),
            names = names ?: throw JsonDataException("Required property 'names' missing at ${reader.path}"),
            description = description ?: throw JsonDataException("Required property 'description' missing at ${reader.path}")
        )
    }

    override fun toJson(writer: JsonWriter, value: Coffee?) {
        // Non-null only; wrapping in nullSafe writes JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("CoffeeCode")
        intAdapter.toJson(writer, value.code)
        writer.name("CoffeeName")
        textsAdapter.toJson(writer, value.names)
        writer.name("Description")
        stringAdapter.toJson(writer, value.description)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Coffee)"
}
