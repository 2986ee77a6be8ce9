/*
 * Builds a machine view model from the barista's machine model and API version, together with the
 * given online flag, overall status and per-module view models, names and states. It then
 * publishes the model as a dashboard status event.
 */
package app.barista.async

import app.privetec.machine.Display
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineStatusViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import com.fenletor.gobarista.service.Barista

class UploadMachineStatusCoroutine(
    private val barista: Barista,
    private val isOnline: Boolean,
    private val machineStatus: MachineStatusViewModel,
    private val modules: Array<VirtualModuleViewModel>,
    private val moduleNames: Array<String>,
    private val moduleStates: Array<Display.State>
) {

    suspend fun invokeSuspend() {
        val model = MachineViewModel(
            barista.machine.model,
            barista.machine.apiVersion.get(),
            isOnline,
            machineStatus,
            modules,
            moduleNames,
            moduleStates
        )
        // A sticky post keeps this latest status in EventBus, so a subscriber that registers later
        // still receives it on registration.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(PrivetecDashboardActivity.Event.Dashboard.StatusChanged(model))
    }
}
