/*
 * Converts a dashboard module's view state to and from a flat JSON object whose keys "type",
 * "action", "status" and "process" match the VirtualModuleViewModel properties. Each value is
 * delegated to the adapter the Moshi instance provides for its type, so this class only fixes the
 * key names, their order and the required-field rules. Every key is mandatory and non-null:
 * fromJson reads the object in one pass, then fails with JsonDataException if any key is absent.
 * toJson writes the keys in the same order as the options list.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.viewmodel

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import app.device.protocol.ModuleProcess
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleStatus
import app.privetec.machine.VirtualModule

class VirtualModuleViewModelJsonAdapter(moshi: Moshi) : JsonAdapter<VirtualModuleViewModel>() {
    /**
     * This order sets the indexes 0 to 3 that the when in fromJson switches on, so reordering one
     * without the other would mix up fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type",
            "action", "status", "process")

    private val typeAdapter: JsonAdapter<VirtualModule.Type> =
            moshi.adapter(VirtualModule.Type::class.java, emptySet(), "type")

    private val actionAdapter: JsonAdapter<ModuleAction> =
            moshi.adapter(ModuleAction::class.java, emptySet(), "action")

    private val statusAdapter: JsonAdapter<ModuleStatus> =
            moshi.adapter(ModuleStatus::class.java, emptySet(), "status")

    private val moduleProcessAdapter: JsonAdapter<ModuleProcess> =
            moshi.adapter(ModuleProcess::class.java, emptySet(), "process")

    override fun toString(): String = "GeneratedJsonAdapter(VirtualModuleViewModel)"

    override fun fromJson(reader: JsonReader): VirtualModuleViewModel {
        // These are nullable locals so that a key not yet seen can be told apart from one already
        // read, and a duplicate key overwrites the earlier value.
        var type: VirtualModule.Type? = null
        var action: ModuleAction? = null
        var status: ModuleStatus? = null
        var process: ModuleProcess? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here with a "Non-null value" message, which differs
                // from the "Required property" failure for a key that never appears.
                0 -> type = typeAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'type' was null at ${reader.path}")
                1 -> action = actionAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'action' was null at ${reader.path}")
                2 -> status = statusAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                3 -> process = moduleProcessAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'process' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // An extra key such as "label" is dropped together with its whole value,
                    // nested or not, and reading resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in declaration order, so when several keys are missing the error names
        // "type" first, then "action", and so on.
        return VirtualModuleViewModel(type = type ?: throw JsonDataException("Required property 'type' missing at ${reader.path}"),
                action = action ?: throw JsonDataException("Required property 'action' missing at ${reader.path}"),
                status = status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
                process = process ?: throw JsonDataException("Required property 'process' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: VirtualModuleViewModel?) {
        // The adapter rejects null itself, so callers that need nullable values must wrap it with
        // nullSafe().
        if (value == null) throw NullPointerException("value was null! Wrap in " +
                ".nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value.type)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("status")
        statusAdapter.toJson(writer, value.status)
        writer.name("process")
        moduleProcessAdapter.toJson(writer, value.process)
        writer.endObject()
    }
}
