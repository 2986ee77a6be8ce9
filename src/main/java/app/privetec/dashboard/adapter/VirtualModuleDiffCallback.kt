/*
 * Tells DiffUtil how two arrays of virtual module view models differ: entries are the same item
 * when their ids match, and unchanged when both encode to identical JSON.
 */
package app.privetec.dashboard.adapter

import androidx.recyclerview.widget.DiffUtil
import app.moshi.ViewModelAdapters
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel

class VirtualModuleDiffCallback (private val old: Array<out VirtualModuleViewModel>, private val new: Array<out VirtualModuleViewModel>) : DiffUtil.Callback() {
    override fun getNewListSize(): Int {
        return new.size
    }

    override fun getOldListSize(): Int {
        return old.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Equal JSON strings mean every field the adapter serializes is equal; fields it leaves
        // out are not compared.
        return ViewModelAdapters
                .virtualModuleViewModelAdapter
                .toJson(old[oldItemPosition]) == ViewModelAdapters
                .virtualModuleViewModelAdapter
                .toJson(new[newItemPosition])
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return old.get(oldItemPosition).id == new.get(newItemPosition).id
    }
}
