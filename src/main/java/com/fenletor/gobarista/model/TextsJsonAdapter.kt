/*
 * Converts Texts to and from a JSON object with the string keys en, tc and sc, using the String
 * adapter from the given Moshi for each value. Reading collects the keys in any order and builds
 * Texts only once the object is closed. Writing emits all three keys in a fixed order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TextsJsonAdapter(moshi: Moshi) : JsonAdapter<Texts>() {

  /**
   * selectName returns the position of a matching key in this list, so the branches 0, 1 and 2
   * below must follow the order en, tc, sc.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("en", "tc", "sc")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "en")

  /**
   * If a key repeats, the last value wins. A JSON null fails at once, but a missing key fails only
   * after endObject.
   */
  override fun fromJson(reader: JsonReader): Texts {
    var en: String? = null
    var tc: String? = null
    var sc: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> en = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'en' was null at ${reader.path}")

        1 -> tc = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'tc' was null at ${reader.path}")

        2 -> sc = stringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'sc' was null at ${reader.path}")

        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed: skipName drops the key, and skipValue drops its whole value,
          // including any nested object or array.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Texts(
        en = en ?: throw JsonDataException("Required property 'en' missing at ${reader.path}"),
        tc = tc ?: throw JsonDataException("Required property 'tc' missing at ${reader.path}"),
        sc = sc ?: throw JsonDataException("Required property 'sc' missing at ${reader.path}")
    )
  }

  /**
   * Null is rejected instead of being written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value: Texts?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("en")
    stringAdapter.toJson(writer, value.en)
    writer.name("tc")
    stringAdapter.toJson(writer, value.tc)
    writer.name("sc")
    stringAdapter.toJson(writer, value.sc)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Texts)"
}
