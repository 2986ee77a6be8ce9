/*
 * Reads and writes the app-start response JSON as an AppInitResponse, renaming the keys "Status",
 * "Message", "Label" and "DeviceVersion" to statusCode, message, labels and app. statusCode and
 * message are required and non-null, while labels and app may be absent or null. The nested map
 * and AppInformation objects are decoded by adapters the Moshi instance supplies. fromJson gathers
 * the fields in one pass and constructs the result after the object closes, and toJson emits all
 * four keys in that same order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppInitResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AppInitResponse>() {
    /**
     * The position of each name is the index selectName returns, and it is matched by the 0 to 3
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status",
            "Message", "Label", "DeviceVersion")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "statusCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "message")

    /**
     * Built with Types.newParameterizedType so that the map values decode as Texts rather than as
     * generic objects.
     */
    private val nullableMapOfStringTextsAdapter: JsonAdapter<Map<String, Texts>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Texts::class.java), emptySet(),
            "labels")

    private val nullableAppInformationAdapter: JsonAdapter<AppInformation?> = moshi.adapter(AppInformation::class.java, emptySet(),
            "app")

    override fun toString(): String = "GeneratedJsonAdapter(AppInitResponse)"

    override fun fromJson(reader: JsonReader): AppInitResponse {
        var statusCode: Int? = null
        var message: String? = null
        var labels: Map<String, Texts>? = null
        var app: AppInformation? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> statusCode = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'statusCode' was null at ${reader.path}")
                1 -> message = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'message' was null at ${reader.path}")
                // There is no null check here, so a JSON null and an absent "Label" both leave
                // labels null.
                2 -> labels = nullableMapOfStringTextsAdapter.fromJson(reader)
                3 -> app = nullableAppInformationAdapter.fromJson(reader)
                -1 -> { // Unknown name, skip it.
                    // For example, {"Status":0,"Message":"ok","Extra":[1]} yields statusCode 0,
                    // message "ok", and null labels and app.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only statusCode and message can fail here, and a missing one throws JsonDataException
        // only after the whole object has been read.
        return AppInitResponse(statusCode = statusCode ?: throw JsonDataException("Required property 'statusCode' missing at ${reader.path}"),
                message = message ?: throw JsonDataException("Required property 'message' missing at ${reader.path}"),
                labels = labels,
                app = app)
    }

    override fun toJson(writer: JsonWriter, value: AppInitResponse?) {
        if (value == null) throw NullPointerException("value was null! Wrap in " +
                ".nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("Status")
        intAdapter.toJson(writer, value.statusCode)
        writer.name("Message")
        stringAdapter.toJson(writer, value.message)
        writer.name("Label")
        // labels and app are handed to their adapters even when null, so those adapters decide how
        // a null is written.
        nullableMapOfStringTextsAdapter.toJson(writer, value.labels)
        writer.name("DeviceVersion")
        nullableAppInformationAdapter.toJson(writer, value.app)
        writer.endObject()
    }
}
