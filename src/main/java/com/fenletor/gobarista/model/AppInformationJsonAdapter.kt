/*
 * Converts the app-information JSON object to an AppInformation and back with Moshi, mapping the
 * JSON key "AppVersion" to versionCode and "AppPath" to downloadPath. fromJson collects both
 * fields in one pass over the object and builds the value only after the object closes, while
 * toJson writes the same two keys in a fixed order.
 */
package com.fenletor.gobarista.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AppInformationJsonAdapter(moshi: Moshi) : JsonAdapter<AppInformation>() {
    /**
     * The position of each name is the index selectName returns, so 0 must stay "AppVersion" and 1
     * "AppPath" to match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("AppVersion",
            "AppPath")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
            "versionCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "downloadPath")

    override fun toString(): String = "GeneratedJsonAdapter(AppInformation)"

    override fun fromJson(reader: JsonReader): AppInformation {
        var versionCode: Int? = null
        var downloadPath: String? = null
        reader.beginObject()
        // Unknown keys are dropped, so {"AppVersion":5,"AppPath":"x","Extra":1} still yields
        // AppInformation(5, "x").
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value, and an explicit null fails here
                // rather than counting as missing.
                0 -> versionCode = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'versionCode' was null at ${reader.path}")
                1 -> downloadPath = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'downloadPath' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // selectName leaves an unmatched name unconsumed, so the name and its value
                    // are both skipped to keep the reader aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both required checks run after endObject, so a missing key is reported with the path
        // past the object.
        return AppInformation(versionCode = versionCode ?: throw JsonDataException("Required property 'versionCode' missing at ${reader.path}"),
                downloadPath = downloadPath ?: throw JsonDataException("Required property 'downloadPath' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: AppInformation?) {
        if (value == null) throw NullPointerException("value was null! Wrap in " +
                ".nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("AppVersion")
        intAdapter.toJson(writer, value.versionCode)
        writer.name("AppPath")
        stringAdapter.toJson(writer, value.downloadPath)
        writer.endObject()
    }
}
