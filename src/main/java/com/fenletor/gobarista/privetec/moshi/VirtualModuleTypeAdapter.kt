/*
 * Moshi adapter that reads and writes VirtualModule.Type as its enum constant name. An unknown
 * name makes valueOf throw IllegalArgumentException.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.privetec.machine.VirtualModule

class VirtualModuleTypeAdapter {
    @FromJson
    fun fromJson(type: String): VirtualModule.Type {
        return VirtualModule.Type.valueOf(type)
    }

    @ToJson
    fun toJson(type: VirtualModule.Type): String {
        return type.name
    }
}
