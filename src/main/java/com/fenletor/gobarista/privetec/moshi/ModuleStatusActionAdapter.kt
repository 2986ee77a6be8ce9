package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.ModuleStatus

class ModuleStatusActionAdapter {
    @FromJson
    fun fromJson(action: String): ModuleStatus.Action {
        // Matching is case-sensitive, and any unknown action name throws IllegalArgumentException.
        return ModuleStatus.Action.valueOf(action)
    }

    @ToJson
    fun toJson(action: ModuleStatus.Action): String {
        return action.name
    }
}
