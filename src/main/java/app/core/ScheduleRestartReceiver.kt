package app.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/** Restarts the app when the daily restart that Barista scheduled is due. */
class ScheduleRestartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == context.packageName + ".SCHEDULE_RESTART") AppInstance.instance.restart()
    }
}
