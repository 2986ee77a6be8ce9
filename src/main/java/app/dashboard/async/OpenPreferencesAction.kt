/*
 * If the dashboard activity is still alive, this finishes it along with the activities below it in
 * its task, then opens the preferences screen.
 */
package app.dashboard.async

import android.content.Intent
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.scene.preferences.PreferencesActivity
import java.lang.ref.WeakReference

class OpenPreferencesAction(private val activityRef: WeakReference<PrivetecDashboardActivity>) : Function0<Unit> {

    override fun invoke() {

        val activity = activityRef.get()
        // If the activity has already been collected, the call does nothing.
        activity?.apply {
            finishAffinity()
            startActivity(Intent(this, PreferencesActivity::class.java))
        }
    }

}
