/*
 * Converts EFTSaleRequest to and from a JSON object keyed "TYPE", "AMT", "ECRREF", "CMD" and
 * "PRINT". fromJson fills one nullable local per recognized key and skips unknown keys together
 * with their values. After the object closes, it requires TYPE and AMT before building the
 * request. toJson writes all five keys in that fixed order.
 */
package com.fenletor.gobarista.webservice.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class EFTSaleRequestJsonAdapter(moshi: Moshi) : JsonAdapter<EFTSaleRequest>() {
  /**
   * Indices 0 to 4 match the when branches in fromJson; selectName returns -1 for any name outside
   * this list.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("TYPE", "AMT", "ECRREF", "CMD",
      "PRINT")

  private val eFTTypeAdapter: JsonAdapter<EFTType> = moshi.adapter(EFTType::class.java,
      emptySet(), "type")

  /**
   * AMT is read and written as a 32-bit Float, so amounts carry only that type's precision.
   */
  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "refNo")

  private val eFTCommandAdapter: JsonAdapter<EFTCommand> = moshi.adapter(EFTCommand::class.java,
      emptySet(), "cmd")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("EFTSaleRequest").append(')') }

  public override fun fromJson(reader: JsonReader): EFTSaleRequest {
    var type: EFTType? = null
    var amount: Float? = null
    var refNo: String? = null
    var cmd: EFTCommand? = null
    var print: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = eFTTypeAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'type' was null at ${reader.path}")
          
        }
        1 -> {
          // A JSON null for AMT throws here, while a missing AMT throws only after endObject
          // below.
          amount = floatAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'amount' was null at ${reader.path}")
          
        }
        2 -> {
          refNo = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'refNo' was null at ${reader.path}")
          
        }
        3 -> {
          cmd = eFTCommandAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'cmd' was null at ${reader.path}")
          
        }
        4 -> {
          print = stringAdapter.fromJson(reader) ?: throw JsonDataException(
              "Non-null value 'print' was null at ${reader.path}")
          
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both name and value consumes an unknown key's entire value, nested structures
          // included, before the next key is read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Properties absent from the JSON keep the object's own values.
    return EFTSaleRequest(
        type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
        amount = amount ?: throw JsonDataException(
            "Required property 'amount' missing at ${reader.path}"),
        refNo = ""
    ).let {
        // When ECRREF is absent, refNo falls back to the empty string given to the constructor.
        it.copy(refNo = refNo ?: it.refNo)
    }.apply {
        // cmd and print are set after construction, so a missing CMD or PRINT leaves the value the
        // constructor produced.
        this.cmd = cmd ?: this.cmd
        this.print = print ?: this.print
    }
  }

  public override fun toJson(writer: JsonWriter, value: EFTSaleRequest?): Unit {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("TYPE")
    eFTTypeAdapter.toJson(writer, value.type)
    writer.name("AMT")
    floatAdapter.toJson(writer, value.amount)
    writer.name("ECRREF")
    stringAdapter.toJson(writer, value.refNo)
    writer.name("CMD")
    eFTCommandAdapter.toJson(writer, value.cmd)
    writer.name("PRINT")
    stringAdapter.toJson(writer, value.print)
    writer.endObject()
  }
}
