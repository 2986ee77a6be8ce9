/*
 * Converts MachineStatusViewModel to and from a JSON object with five boolean flags and three
 * string arrays. Reading stores each field in a nullable local, matched by its index in the
 * options table. The model is built only after the object closes, so every field is required and
 * none may be null. Writing emits all eight fields in a fixed order.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * GENERATED CODE, DO NOT CHANGE
 */
class MachineStatusViewModelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<MachineStatusViewModel>() {
  /**
   * Each name's position here is the index selectName returns in fromJson, so reordering this list
   * means reordering the when branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("justReset", "haveRequestSet",
      "haveInfoMessageSet", "productDumpIsReady", "steamBoilerWaterAboveSensor",
      "warningMessages", "stopMessages", "errorMessages")

  /**
   * One boolean adapter serves all five flags, and the array adapter below serves all three
   * message lists.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "justReset")

  private val arrayOfStringAdapter: JsonAdapter<Array<String>> = moshi.adapter(Types.arrayOf(String::class.java),
      emptySet(), "warningMessages")

  override fun fromJson(reader: JsonReader): MachineStatusViewModel {
    // Locals start null, so after the loop a null means the key never appeared.
    var justReset: Boolean? = null
    var haveRequestSet: Boolean? = null
    var haveInfoMessageSet: Boolean? = null
    var productDumpIsReady: Boolean? = null
    var steamBoilerWaterAboveSensor: Boolean? = null
    var warningMessages: Array<String>? = null
    var stopMessages: Array<String>? = null
    var errorMessages: Array<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, apart from a missing key, which is caught when
        // the model is built; a key repeated in the input overwrites the earlier value.
        0 -> justReset = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'justReset' was null at ${reader.path}")
        1 -> haveRequestSet = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'haveRequestSet' was null at ${reader.path}")
        2 -> haveInfoMessageSet = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'haveInfoMessageSet' was null at ${reader.path}")
        3 -> productDumpIsReady = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'productDumpIsReady' was null at ${reader.path}")
        4 -> steamBoilerWaterAboveSensor = booleanAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'steamBoilerWaterAboveSensor' was null at ${reader.path}")
        5 -> warningMessages = arrayOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'warningMessages' was null at ${reader.path}")
        6 -> stopMessages = arrayOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'stopMessages' was null at ${reader.path}")
        7 -> errorMessages = arrayOfStringAdapter.fromJson(reader) ?: throw JsonDataException(
            "Non-null value 'errorMessages' was null at ${reader.path}")
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consumes both name and value, so a nested object or array under an unknown key is
          // passed over whole.
          reader.skipValue()
        }
      }
    }
    // Closes the object first, so every key has been seen before the required-field checks run.
    reader.endObject()
    // Example: {"justReset":true} alone passes the loop but throws here with "Required property
    // 'haveRequestSet' missing", the first absent field in argument order.
    return MachineStatusViewModel(
        justReset = justReset ?: throw JsonDataException(
            "Required property 'justReset' missing at ${reader.path}"),
        haveRequestSet = haveRequestSet ?: throw JsonDataException(
            "Required property 'haveRequestSet' missing at ${reader.path}"),
        haveInfoMessageSet = haveInfoMessageSet ?: throw JsonDataException(
            "Required property 'haveInfoMessageSet' missing at ${reader.path}"),
        productDumpIsReady = productDumpIsReady ?: throw JsonDataException(
            "Required property 'productDumpIsReady' missing at ${reader.path}"),
        steamBoilerWaterAboveSensor = steamBoilerWaterAboveSensor ?: throw JsonDataException(
            "Required property 'steamBoilerWaterAboveSensor' missing at ${reader.path}"),
        warningMessages = warningMessages ?: throw JsonDataException(
            "Required property 'warningMessages' missing at ${reader.path}"),
        stopMessages = stopMessages ?: throw JsonDataException(
            "Required property 'stopMessages' missing at ${reader.path}"),
        errorMessages = errorMessages ?: throw JsonDataException(
            "Required property 'errorMessages' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: MachineStatusViewModel?) {
    // Null models are refused rather than written as JSON null; a nullSafe() wrapper handles them
    // before this method is reached.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in options order and every field is always present, so this output reads
    // back through fromJson.
    writer.beginObject()
    writer.name("justReset")
    booleanAdapter.toJson(writer, value.justReset)
    writer.name("haveRequestSet")
    booleanAdapter.toJson(writer, value.haveRequestSet)
    writer.name("haveInfoMessageSet")
    booleanAdapter.toJson(writer, value.haveInfoMessageSet)
    writer.name("productDumpIsReady")
    booleanAdapter.toJson(writer, value.productDumpIsReady)
    writer.name("steamBoilerWaterAboveSensor")
    booleanAdapter.toJson(writer, value.steamBoilerWaterAboveSensor)
    writer.name("warningMessages")
    arrayOfStringAdapter.toJson(writer, value.warningMessages)
    writer.name("stopMessages")
    arrayOfStringAdapter.toJson(writer, value.stopMessages)
    writer.name("errorMessages")
    arrayOfStringAdapter.toJson(writer, value.errorMessages)
    writer.endObject()
  }

  /**
   * The 52 only presizes the builder; the result is GeneratedJsonAdapter(MachineStatusViewModel).
   */
  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("MachineStatusViewModel").append(')') }
}
