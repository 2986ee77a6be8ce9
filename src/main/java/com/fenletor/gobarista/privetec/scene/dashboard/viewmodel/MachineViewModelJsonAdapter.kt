/*
 * Converts a MachineViewModel to and from a seven-field JSON object using Moshi. Each field goes
 * through its own adapter, built once from the given Moshi instance. fromJson reads the fields, in
 * any order, into nullable locals and builds the object only after the whole JSON object has been
 * consumed. toJson writes the same seven names in a fixed order. Unknown keys are skipped, and an
 * explicit null or a missing key raises JsonDataException.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.viewmodel

import app.device.protocol.MachineModel
import app.privetec.machine.Display
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * [JsonAdapter] for [MachineViewModel].
 */
class MachineViewModelJsonAdapter(moshi: Moshi) : JsonAdapter<MachineViewModel>() {
  /**
   * Each name's position in this list is the number matched in fromJson's when branches, so
   * reordering or inserting names means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("model", "apiVersion",
      "isSynchronize", "status", "virtualModules", "productKeys", "displayStates")
  private val machineModelAdapter: JsonAdapter<MachineModel> = moshi.adapter<MachineModel>(
      MachineModel::class.java, emptySet(), "model")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "apiVersion")
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "isSynchronize")
  private val machineStatusViewModelAdapter: JsonAdapter<MachineStatusViewModel> =
      moshi.adapter<MachineStatusViewModel>(MachineStatusViewModel::class.java, emptySet(), "status")
  /**
   * Types.arrayOf builds a generic array type, so Moshi picks the element adapter for
   * VirtualModuleViewModel rather than treating the value as an untyped array.
   */
  private val arrayOfVirtualModuleViewModelAdapter: JsonAdapter<Array<VirtualModuleViewModel>> =
      moshi.adapter<Array<VirtualModuleViewModel>>(
          Types.arrayOf(VirtualModuleViewModel::class.java), emptySet(), "virtualModules")
  private val arrayOfStringAdapter: JsonAdapter<Array<String>> = moshi.adapter<Array<String>>(
      Types.arrayOf(String::class.java), emptySet(), "productKeys")
  private val arrayOfStateAdapter: JsonAdapter<Array<Display.State>> = moshi.adapter<Array<Display.State>>(
      Types.arrayOf(Display.State::class.java), emptySet(), "displayStates")

  override fun fromJson(reader: JsonReader): MachineViewModel {
    // Every local stays null until its key is read; a local still null after the loop means that
    // key never appeared.
    var model: MachineModel? = null
    var apiVersion: String? = null
    var isSynchronize: Boolean? = null
    var status: MachineStatusViewModel? = null
    var virtualModules: Array<VirtualModuleViewModel>? = null
    var productKeys: Array<String>? = null
    var displayStates: Array<Display.State>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matched index, or -1 for a name not in options; for example
      // "status" gives 3 and "color" gives -1.
      when (reader.selectName(options)) {
        // An explicit JSON null is rejected here, with the path of the bad value, separately from
        // a missing key, which fails only after the loop.
        0 -> model = machineModelAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'model' was null at ${reader.path}")
        1 -> apiVersion = stringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'apiVersion' was null at ${reader.path}")
        2 -> isSynchronize = booleanAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'isSynchronize' was null at ${reader.path}")
        3 -> status = machineStatusViewModelAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
        4 -> virtualModules = arrayOfVirtualModuleViewModelAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'virtualModules' was null at ${reader.path}")
        5 -> productKeys = arrayOfStringAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'productKeys' was null at ${reader.path}")
        6 -> displayStates = arrayOfStateAdapter.fromJson(reader) ?:
            throw JsonDataException("Non-null value 'displayStates' was null at ${reader.path}")
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }

    // endObject must follow the loop, once hasNext is false, or the reader is left inside the
    // object.
    reader.endObject()
    // The Elvis checks run in parameter order, so when several keys are absent the error names the
    // first one, for example 'model' before 'apiVersion'.
    return MachineViewModel(
        model = model ?: throw JsonDataException("Required property 'model' missing at ${reader.path}"),
        apiVersion = apiVersion ?:
            throw JsonDataException("Required property 'apiVersion' missing at ${reader.path}"),
        isSynchronize = isSynchronize ?:
            throw JsonDataException("Required property 'isSynchronize' missing at ${reader.path}"),
        status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
        virtualModules = virtualModules ?:
            throw JsonDataException("Required property 'virtualModules' missing at ${reader.path}"),
        productKeys = productKeys ?:
            throw JsonDataException("Required property 'productKeys' missing at ${reader.path}"),
        displayStates = displayStates ?:
            throw JsonDataException("Required property 'displayStates' missing at ${reader.path}")
    )
  }

  override fun toJson(writer: JsonWriter, value: MachineViewModel?) {
    // A null value is refused instead of being written as JSON null; callers that need null
    // support go through nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every field is written on every call, with keys in the same order as options, so output from
    // this method can be read back by fromJson.
    writer.beginObject()
    writer.name("model")
    machineModelAdapter.toJson(writer, value.model)
    writer.name("apiVersion")
    stringAdapter.toJson(writer, value.apiVersion)
    writer.name("isSynchronize")
    booleanAdapter.toJson(writer, value.isSynchronize)
    writer.name("status")
    machineStatusViewModelAdapter.toJson(writer, value.status)
    writer.name("virtualModules")
    arrayOfVirtualModuleViewModelAdapter.toJson(writer, value.virtualModules)
    writer.name("productKeys")
    arrayOfStringAdapter.toJson(writer, value.productKeys)
    writer.name("displayStates")
    arrayOfStateAdapter.toJson(writer, value.displayStates)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(MachineViewModel)"
}
