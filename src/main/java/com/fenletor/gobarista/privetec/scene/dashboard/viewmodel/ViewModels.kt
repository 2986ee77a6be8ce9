package com.fenletor.gobarista.privetec.scene.dashboard.viewmodel

import app.device.protocol.MachineModel
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleProcess
import app.device.protocol.ModuleStatus
import app.privetec.machine.Display
import app.privetec.machine.VirtualModule
import com.squareup.moshi.JsonClass
import java.util.Date

/*
 * What the dashboard and MQTT show of the machine, with the fields exactly as their generated
 * adapters in this package build them.
 */

@JsonClass(generateAdapter = true)
data class MachineStatusViewModel(
    val justReset: Boolean,
    val haveRequestSet: Boolean,
    val haveInfoMessageSet: Boolean,
    val productDumpIsReady: Boolean,
    val steamBoilerWaterAboveSensor: Boolean,
    val warningMessages: Array<String>,
    val stopMessages: Array<String>,
    val errorMessages: Array<String>
)

@JsonClass(generateAdapter = true)
data class VirtualModuleViewModel(
    val type: VirtualModule.Type,
    val action: ModuleAction,
    val status: ModuleStatus,
    val process: ModuleProcess
) {
    /** Modules are told apart by their type. */
    val id get() = type

    /** Ready is normal, a partly ready unit a warning, not ready or unknown an error. */
    val severity: VirtualModuleSeverity
        get() = when (status) {
            ModuleStatus.Ready -> VirtualModuleSeverity.NORMAL
            ModuleStatus.OnlyCoffeeUnitReady, ModuleStatus.OnlyMilkUnitReady -> VirtualModuleSeverity.WARNING
            ModuleStatus.NotReady, ModuleStatus.Undef -> VirtualModuleSeverity.ERROR
        }

    enum class VirtualModuleSeverity { NORMAL, WARNING, ERROR }
}

@JsonClass(generateAdapter = true)
data class TelegramViewModel(val timestamp: Date, val telegram: String)

@JsonClass(generateAdapter = true)
data class MachineViewModel(
    val model: MachineModel,
    val apiVersion: String,
    val isSynchronize: Boolean,
    val status: MachineStatusViewModel,
    val virtualModules: Array<VirtualModuleViewModel>,
    val productKeys: Array<String>,
    val displayStates: Array<Display.State>
) {
    /** The machine answers and reports no error. */
    val isAvailable get() = isSynchronize && status.errorMessages.isEmpty()
}
