/*
 * Passes one dashboard user-input event to the machine: its fields pie, mi, mp and data go to
 * barista.machine.input in that order.
 */
package app.barista.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.service.Barista

class DashboardUpdateJob(
    private val barista: Barista,
    private val dashboardState: PrivetecDashboardActivity.Event.UserInput
) {
    fun invokeSuspend() {
        barista.machine.input(
            dashboardState.pie,
            dashboardState.mi,
            dashboardState.mp,
            dashboardState.data
        )
    }
}
