/*
 * Converts EFTResponse to and from a JSON object whose only recognized key is "STATUS", handing
 * the value itself to the EFTStatus adapter taken from the Moshi instance. Reading collects the
 * status while walking the object and builds the response only after the object closes; writing
 * emits that single key.
 */
package com.fenletor.gobarista.webservice.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class EFTResponseJsonAdapter(moshi: Moshi) : JsonAdapter<EFTResponse>() {
  /**
   * Index 0 here is the "STATUS" branch in fromJson; selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("STATUS")

  private val eFTStatusAdapter: JsonAdapter<EFTStatus> = moshi.adapter(EFTStatus::class.java,
      emptySet(), "status")

  public override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EFTResponse").append(')') }

  public override fun fromJson(reader: JsonReader): EFTResponse {
    var status: EFTStatus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = eFTStatusAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'status' was null at ${reader.path}")
          
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing STATUS key is caught only here, after the whole object has been read; a repeated
    // key keeps its last value.
    return EFTResponse(
        status = status ?: throw JsonDataException(
            "Required property 'status' missing at ${reader.path}")
    )
  }

  public override fun toJson(writer: JsonWriter, value: EFTResponse?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("STATUS")
    eFTStatusAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
