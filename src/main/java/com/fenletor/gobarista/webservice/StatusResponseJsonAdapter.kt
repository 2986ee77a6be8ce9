/*
 * Reads and writes StatusResponse as a JSON object named Status and Message. It walks the object
 * field by field and keeps the last value seen for each name, so a repeated name overrides earlier
 * ones.
 */
package com.fenletor.gobarista.webservice

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class StatusResponseJsonAdapter(moshi: Moshi) : JsonAdapter<StatusResponse>() {
    /**
     * selectName returns a name's index in this list: 0 for Status, 1 for Message, and -1 for any
     * other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Status", "Message")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "statusCode")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): StatusResponse? {
        var statusCode: Int? = null
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> statusCode = intAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'statusCode' was null at ${reader.path}")
                1 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown names are skipped with their values, so {"Status":0,"Extra":1} reads
                    // as StatusResponse(0, null).
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A Status of null fails at once, but a missing Status fails only here, after the whole
        // object is read.
        return StatusResponse(
            statusCode = statusCode ?: throw JsonDataException("Required property 'statusCode' missing at ${reader.path}"),
            message = message
        )
    }

    override fun toJson(writer: JsonWriter, value: StatusResponse?) {
        // Null values are rejected; wrapping this adapter with nullSafe writes JSON null instead.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Status")
        intAdapter.toJson(writer, value.statusCode)
        writer.name("Message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(StatusResponse)"
}
