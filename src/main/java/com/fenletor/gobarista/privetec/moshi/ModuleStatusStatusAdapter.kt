package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.ModuleStatus

class ModuleStatusStatusAdapter {
    @FromJson
    fun fromJson(status: String): ModuleStatus.Status {
        // Matching is case-sensitive, and any unknown status name throws IllegalArgumentException.
        return ModuleStatus.Status.valueOf(status)
    }

    @ToJson
    fun toJson(status: ModuleStatus.Status): String {
        return status.name
    }
}
