/*
 * Moshi adapter that reads and writes ModuleProcess as its enum constant name. An unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.ModuleProcess

class ModuleProcessAdapter {
    @FromJson
    fun fromJson(process: String): ModuleProcess {
        return ModuleProcess.valueOf(process)
    }

    @ToJson
    fun toJson(process: ModuleProcess): String {
        return process.name
    }
}
