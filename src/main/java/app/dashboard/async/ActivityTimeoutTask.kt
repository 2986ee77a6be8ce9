/*
 * Runs a deferred jump to settings on the dashboard activity, skipped if the weakly held activity
 * was already collected.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import java.lang.ref.WeakReference

internal class ActivityTimeoutTask (private val activityRef: WeakReference<PrivetecDashboardActivity>) : Runnable
{
	override fun run()
	{
		val activity = activityRef.get()
		if (activity != null)
		{
			activity.navigateToSettings()
		}
	}
}
