/*
 * Lets Moshi store SuCommand.Type as its string value. Reading accepts only the DoProduct string
 * and throws JsonDataException for any other.
 */
package com.fenletor.gobarista.model.adapter

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.ToJson
import com.fenletor.gobarista.model.SuCommand

class SuCommandTypeAdapter {

  @FromJson
  fun fromJson(type: String): SuCommand.Type {
    return when (type) {
      SuCommand.Type.DoProduct.value -> SuCommand.Type.DoProduct
      else -> throw JsonDataException("Unknown Type: $type")
    }
  }

  @ToJson
  fun toJson(type: SuCommand.Type): String = type.value
}
