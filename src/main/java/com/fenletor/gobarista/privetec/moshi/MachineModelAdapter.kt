/*
 * Moshi adapter that reads and writes MachineModel as its enum constant name. An unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.device.protocol.MachineModel

class MachineModelAdapter {
    @FromJson
    fun fromJson(model: String): MachineModel {
        return MachineModel.valueOf(model)
    }

    @ToJson
    fun toJson(model: MachineModel): String {
        return model.name
    }
}
