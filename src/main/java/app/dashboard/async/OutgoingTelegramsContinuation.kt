/*
 * Takes outgoing telegram view models from outgoingTelegramChannel one at a time, on each one
 * snapshots, extends and diffs the list on Dispatchers.Default, then updates the adapter and
 * scrolls the list.
 */
package app.dashboard.async

import androidx.recyclerview.widget.RecyclerView
import app.R
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PrivetecDashboardActivity.`outgoingTelegramsContinuation`() {
    for (viewModel in outgoingTelegramChannel) {
        // The snapshot must be taken before the add, so that the diff compares the old list with
        // the new one.
        val initialItems = withContext(Dispatchers.Default) {
            snapshotTelegramsCoroutine()
        }
        val updatedItems = withContext(Dispatchers.Default) {
            addTelegramCoroutine(viewModel)
        }

        val diffResult =
            withContext(Dispatchers.Default) { diffTelegramsCoroutine(initialItems, updatedItems) }
        // The adapter needs the new list before dispatchUpdatesTo runs, so its item count matches
        // the notified inserts.
        outgoingTelegramsAdapter.telegrams = updatedItems
        diffResult.dispatchUpdatesTo(outgoingTelegramsAdapter)
        findViewById<RecyclerView>(R.id.recyclerView_privetec_outgoingTelegrams).smoothScrollToPosition(
            updatedItems.size
        )
    }
}
