/*
 * Converts a TelegramViewModel to and from a JSON object with a "timestamp" and a "telegram"
 * field. It follows the same pattern of collecting fields into nullable locals and building the
 * object after the loop, and it also rejects nulls. The JSON form of the timestamp is set by
 * whatever Date adapter the Moshi instance supplies.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Date

/**
 * [JsonAdapter] for [TelegramViewModel].
 */
class TelegramViewModelJsonAdapter(moshi: Moshi) : JsonAdapter<TelegramViewModel>() {
  /**
   * Index 0 maps to timestamp and index 1 to telegram in fromJson's when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("timestamp", "telegram")
  private val dateAdapter: JsonAdapter<Date> = moshi.adapter<Date>(Date::class.java, emptySet(),
      "timestamp")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "telegram")

  override fun fromJson(reader: JsonReader): TelegramViewModel {
    var timestamp: Date? = null
    var telegram: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Any key other than these two gives -1 and is skipped, so extra fields in the input do no
      // harm.
      when (reader.selectName(options)) {
        0 -> timestamp = dateAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'timestamp' was null at ${reader.path}")
        1 -> telegram = stringAdapter.fromJson(reader)
            ?: throw JsonDataException("Non-null value 'telegram' was null at ${reader.path}")
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Both properties are required; an object with only "telegram" fails with a missing
    // 'timestamp' error.
    reader.endObject()
    return TelegramViewModel(
        timestamp = timestamp ?:
            throw JsonDataException("Required property 'timestamp' missing at ${reader.path}"),
        telegram = telegram ?:
            throw JsonDataException("Required property 'telegram' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: TelegramViewModel?) {
    // A null value throws instead of producing JSON null, unless the adapter is wrapped with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("timestamp")
    dateAdapter.toJson(writer, value.timestamp)
    writer.name("telegram")
    stringAdapter.toJson(writer, value.telegram)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TelegramViewModel)"
}
