/*
 * Forwards the view model of a machine status-change event to the activity's statusChannel,
 * suspending until the channel accepts it.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity

suspend fun PrivetecDashboardActivity.machineEventContinuation(machineSource: PrivetecDashboardActivity.Event.Dashboard.StatusChanged) {
    val viewModel = machineSource.viewModel
    statusChannel.send( viewModel )
}
