/*
 * Diffs the items the activity's adapter currently shows against the view model's virtual modules,
 * comparing them through VirtualModuleDiffCallback.
 */
package app.dashboard.async

import androidx.recyclerview.widget.DiffUtil
import app.privetec.dashboard.adapter.VirtualModuleDiffCallback
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel

class LoadDashboardResult(
    private val outer: DashboardRefreshCoroutine,
    private val viewModel: MachineViewModel
) {
    fun load(): DiffUtil.DiffResult {
        val diffCallback = VirtualModuleDiffCallback(
            outer.activity.virtualModuleViewsAdapter.items,
            viewModel.virtualModules
        )
        // Passing false turns off move detection, so reordered items come out as removals and
        // insertions.
        return DiffUtil.calculateDiff(diffCallback, false)
    }
}
