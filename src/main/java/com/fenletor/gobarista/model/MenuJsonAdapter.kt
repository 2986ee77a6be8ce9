/*
 * Moshi adapter for Menu: the single key Menu holds an array of sub-menus, each decoded by the
 * SubMenu adapter that Moshi resolves. Other keys are skipped, and a missing or null Menu fails
 * the parse.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class MenuJsonAdapter(moshi: Moshi) : JsonAdapter<Menu>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Menu")

    /**
     * Types.arrayOf describes Array<SubMenu>, so Moshi supplies its array adapter around the
     * SubMenu adapter.
     */
    private val arrayOfSubMenuAdapter: JsonAdapter<Array<SubMenu>> =
        moshi.adapter(Types.arrayOf(SubMenu::class.java), emptySet(), "subMenus")

    override fun fromJson(reader: JsonReader): Menu? {
        var subMenus: Array<SubMenu>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // {"Menu":[]} is valid and gives an empty array, while {"Menu":null} throws here.
                0 -> subMenus = arrayOfSubMenuAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'subMenus' was null at ${reader.path}")
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Menu(subMenus = subMenus ?: throw JsonDataException("Required property 'subMenus' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: Menu?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Menu")
        // Only the Menu key is written, so skipped input keys are not kept.
        arrayOfSubMenuAdapter.toJson(writer, value.subMenus)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Menu)"
}
