/*
 * Moshi adapter that reads and writes ModuleAction as its exact enum constant name. An
 * unrecognized name makes valueOf throw IllegalArgumentException during parsing.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleStatus

class ModuleStatusActionAdapter {
    @FromJson
    fun fromJson(action: String): ModuleAction {
        return ModuleAction.valueOf(action)
    }

    @ToJson
    fun toJson(action: ModuleAction): String {
        return action.name
    }
}
