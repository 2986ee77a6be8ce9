/*
 * Moshi adapter that reads and writes Display.State as its enum constant name. An unknown name
 * makes valueOf throw IllegalArgumentException.
 */
package com.fenletor.gobarista.privetec.moshi

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.privetec.machine.Display

class DisplayStateAdapter {
    @FromJson
    fun fromJson(state: String): Display.State {
        return Display.State.valueOf(state)
    }

    @ToJson
    fun toJson(state: Display.State): String {
        return state.name
    }
}
