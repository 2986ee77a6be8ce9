/*
 * Computes the RecyclerView diff between two telegram arrays; passing false skips move detection,
 * so reordered items show up as removals plus insertions.
 */
package app.dashboard.async

import androidx.recyclerview.widget.DiffUtil
import app.privetec.dashboard.adapter.TelegramDiffCallback
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel

suspend fun DiffTelegramsCoroutine(oldModels: Array<TelegramViewModel>, newModels: Array<TelegramViewModel>): DiffUtil.DiffResult = DiffUtil.calculateDiff(TelegramDiffCallback(oldModels, newModels), false)
