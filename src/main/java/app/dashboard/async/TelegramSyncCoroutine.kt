/*
 * Consumes the activity's incoming telegram channel one telegram at a time, keeping the incoming
 * telegrams adapter in step after each.
 */
package app.dashboard.async

import androidx.recyclerview.widget.RecyclerView
import app.ViewIds
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Diffs each incoming telegram off the main thread, then applies the update to the list.
suspend fun TelegramSyncCoroutine(activity: PrivetecDashboardActivity) {
    // Iterating a channel suspends until a telegram arrives and ends only when the channel is
    // closed.
    for (telegram in activity.incomingTelegramChannel) {
        val oldModels = withContext(Dispatchers.Default) { TelegramOldListCoroutine(activity) }
        val newModels = withContext(Dispatchers.Default) { TelegramAddCoroutine(activity, telegram) }
        val result = withContext(Dispatchers.Default) { TelegramResultCoroutine(oldModels, newModels) }
        // Models are replaced before dispatching so the adapter already serves the new items when
        // the diff's notifications reach it.
        activity.incomingTelegramsAdapter.models = newModels
        result.dispatchUpdatesTo(activity.incomingTelegramsAdapter)
        activity.findViewById<RecyclerView>(ViewIds.recyclerView_privetec_incomingTelegrams).smoothScrollToPosition(newModels.size)
    }
}
