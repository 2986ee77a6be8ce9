/*
 * Lets Moshi store Display.Position as an integer, using fromValue when reading and the value
 * property when writing.
 */
package com.fenletor.gobarista.model.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import app.privetec.machine.Display

class DisplayPositionAdapter {
  @FromJson
  fun fromJson(value: Int): Display.Position = Display.Position.fromValue(value)

  @ToJson
  fun toJson(value: Display.Position): Int = value.value
}
