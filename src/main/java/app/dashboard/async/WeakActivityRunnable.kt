/*
 * A Runnable that calls layoutCompleted on the dashboard activity through a WeakReference, so a
 * pending task does not keep the activity alive.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import java.lang.ref.WeakReference

class WeakActivityRunnable(
    val activityRef: WeakReference<PrivetecDashboardActivity>
) : Runnable {
    override fun run() {
        // If the activity has already been garbage collected, the run does nothing.
        val activity = activityRef.get() ?: return
        activity.layoutCompleted()
    }
}
