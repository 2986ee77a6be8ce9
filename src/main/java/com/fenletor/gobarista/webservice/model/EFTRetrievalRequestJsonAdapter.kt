/*
 * Converts EFTRetrievalRequest to and from a JSON object keyed "TYPE", "ECRREF", "CMD" and
 * "PRINT", with one String adapter serving both the reference and print fields. fromJson stores
 * each recognized key in a nullable local and rejects explicit JSON nulls. Only after the object
 * closes does it build the request, requiring TYPE. toJson always writes all four keys in that
 * fixed order.
 */
package com.fenletor.gobarista.webservice.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class EFTRetrievalRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EFTRetrievalRequest>() {
  /**
   * The position of each name is its branch number in fromJson's when, so reordering this list
   * means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("TYPE", "ECRREF", "CMD", "PRINT")

  private val eFTTypeAdapter: JsonAdapter<EFTType> = moshi.adapter(EFTType::class.java,
      emptySet(), "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "refNo")

  private val eFTCommandAdapter: JsonAdapter<EFTCommand> = moshi.adapter(EFTCommand::class.java,
      emptySet(), "cmd")

  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("EFTRetrievalRequest").append(')') }

  public override fun fromJson(reader: JsonReader): EFTRetrievalRequest {
    var type: EFTType? = null
    var refNo: String? = null
    var cmd: EFTCommand? = null
    // Each local stays null until its key appears; a key given twice keeps its last value.
    var print: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = eFTTypeAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'type' was null at ${reader.path}")
          
        }
        1 -> {
          refNo = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'refNo' was null at ${reader.path}")
          
        }
        2 -> {
          cmd = eFTCommandAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cmd' was null at ${reader.path}")
          
        }
        3 -> {
          print = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'print' was null at ${reader.path}")
          
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both calls are needed so the unknown key's whole value, including any nested object or
          // array, is consumed before the loop moves on.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties absent from the JSON keep the object's own values.
    return EFTRetrievalRequest(
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
        refNo = ""
    ).let {
        // An absent ECRREF leaves refNo as the empty string passed to the constructor; for
        // example, an object holding only TYPE yields refNo "".
        it.copy(refNo = refNo ?: it.refNo)
    }.apply {
        // cmd and print are assigned on the copy rather than passed to the constructor, so a
        // missing CMD or PRINT keeps whatever the constructor gave them.
        this.cmd = cmd ?: this.cmd
        this.print = print ?: this.print
    }
  }

  public override fun toJson(writer: JsonWriter, value: EFTRetrievalRequest?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("TYPE")
    eFTTypeAdapter.toJson(writer, value.type)
    writer.name("ECRREF")
    stringAdapter.toJson(writer, value.refNo)
    writer.name("CMD")
    eFTCommandAdapter.toJson(writer, value.cmd)
    writer.name("PRINT")
    stringAdapter.toJson(writer, value.print)
    writer.endObject()
  }
}
