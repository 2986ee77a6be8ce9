/*
 * Compares two telegram view-model arrays for DiffUtil: entries are the same item when their
 * telegram fields are equal, and unchanged when both serialize to the same JSON through the shared
 * adapter.
 */
package app.privetec.dashboard.adapter

import androidx.recyclerview.widget.DiffUtil
import app.moshi.ViewModelAdapters
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel

internal class TelegramDiffCallback (private val old: Array<out TelegramViewModel>, private val new: Array<out TelegramViewModel>) : DiffUtil.Callback()
{
	override fun getNewListSize(): Int
	{
		return new.size
	}

	override fun getOldListSize(): Int
	{
		return old.size
	}

	override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
	{
		// Serializing both sides compares every field the adapter writes in a single string
		// comparison.
		return ViewModelAdapters.telegramViewModelAdapter.toJson(old.get(oldItemPosition)) == ViewModelAdapters.telegramViewModelAdapter.toJson(new.get(newItemPosition))
	}

	override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean
	{
		return old.get(oldItemPosition).telegram == new.get(newItemPosition).telegram
	}
}
