/*
 * Moshi adapters that map each EFT enum to and from its value string, and pass a JSONObject
 * through as raw JSON text.
 */
package com.fenletor.gobarista.webservice.adapter

import com.fenletor.gobarista.webservice.model.EFTCommand
import com.fenletor.gobarista.webservice.model.EFTStatus
import com.fenletor.gobarista.webservice.model.EFTType
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import org.json.JSONObject

/* The terminal's values travel as its own codes. */

class EFTTypeAdapter {
    /**
     * fromValue throws NoSuchElementException for a string that matches no constant.
     */
    @FromJson
    fun fromJson(value: String) = EFTType.fromValue(value)

    @ToJson
    fun toJson(type: EFTType) = type.value
}

class EFTCommandAdapter {
    @FromJson
    fun fromJson(value: String) = EFTCommand.fromValue(value)

    @ToJson
    fun toJson(command: EFTCommand) = command.value
}

class EFTStatusAdapter {
    /**
     * "00" reads as APPROVED, "01" as DECLINED and "99" as ERROR.
     */
    @FromJson
    fun fromJson(value: String) = EFTStatus.fromValue(value)

    @ToJson
    fun toJson(status: EFTStatus) = status.value
}

/** A JSON object kept as it came. */
class JSONObjectAdapter {
    /**
     * nextSource hands over the next value's raw JSON for JSONObject to parse. A value that is not
     * an object throws JSONException.
     */
    @FromJson
    fun fromJson(reader: JsonReader): JSONObject = JSONObject(reader.nextSource().use { it.readUtf8() })

    @ToJson
    fun toJson(writer: JsonWriter, value: JSONObject) {
        writer.valueSink().use { it.writeUtf8(value.toString()) }
    }
}
