/*
 * Refreshes the dashboard from one view model: it diffs the module cards into the adapter, swaps
 * in the layered machine image, then sets the info-message view's status and queues a runnable for
 * it.
 */
package app.dashboard.async

import android.widget.ImageView
import app.dashboard.switchmap.InfoMessageSetRunnable
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.privetec.scene.dashboard.view.InfoMessageSetView
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import java.lang.ref.WeakReference

/**
 * Shows one machine status on the dashboard: the module cards, the machine image and the info
 * messages.
 */
class DashboardRefreshCoroutine(val activity: PrivetecDashboardActivity, private val viewModel: MachineViewModel) {
    fun invokeSuspend() {
        // Order matters here: the diff is loaded first, the adapter's items are replaced next, and
        // only then are the updates dispatched to it.
        val diff = LoadDashboardResult(this, viewModel).load()
        activity.virtualModuleViewsAdapter.items = viewModel.virtualModules
        diff.dispatchUpdatesTo(activity.virtualModuleViewsAdapter)

        activity.findViewById<ImageView>(R.id.imageView_privetec_machine)
            .setImageDrawable(LayerDrawableBuilder(this, viewModel).build())

        val messages = activity.findViewById<InfoMessageSetView>(R.id.viewGroup_privetec_infoMessages)
        messages.status = viewModel.status
        // The runnable runs later on the view's thread, after the status above is set, and holds
        // the view only weakly so the queued task does not keep it alive.
        messages.post(InfoMessageSetRunnable(WeakReference(messages)))
    }
}
