/*
 * Moshi adapter that reads and writes ModuleStatus as its exact enum constant name. An
 * unrecognized name makes valueOf throw IllegalArgumentException during parsing.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleStatus

class ModuleStatusStatusAdapter {
    @FromJson
    fun fromJson(status: String): ModuleStatus {
        return ModuleStatus.valueOf(status)
    }

    @ToJson
    fun toJson(status: ModuleStatus): String {
        return status.name
    }
}
