/*
 * Binds each VirtualModuleViewModel to a VirtualModuleView inside a flexbox layout. The card's
 * state comes from the model's severity, and its four labels show the enum names of type, action,
 * status and process.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayoutManager
import app.dashboard.switchmap.VirtualModuleView
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel

/** One card a processing module, three cards a row across [parentWidth]. */
class VirtualModuleViewsAdapter(
    private val context: Context,
    var items: Array<VirtualModuleViewModel>
) : RecyclerView.Adapter<VirtualModuleViewsAdapter.ViewHolder>() {

    /**
     * Zero until the caller sets it. While it is zero, cards wrap their content instead of taking
     * a third of the width.
     */
    var parentWidth = 0

    class ViewHolder(val view: VirtualModuleView) : RecyclerView.ViewHolder(view)

    /**
     * viewType is ignored: every item gets a fresh VirtualModuleView built in code with this
     * adapter's context.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(VirtualModuleView(context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        /**
         * Integer division drops the remainder, so a parentWidth of 1000 gives cards 333 wide.
         */
        holder.view.layoutParams = FlexboxLayoutManager.LayoutParams(
            if (parentWidth > 0) parentWidth / 3 else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        holder.view.state = item.severity
        holder.view.findViewById<TextView>(R.id.textView_privetec_virtualModule_type).text = item.type.name
        holder.view.findViewById<TextView>(R.id.textView_privetec_virtualModule_action).text = item.action.name
        holder.view.findViewById<TextView>(R.id.textView_privetec_virtualModule_status).text = item.status.name
        holder.view.findViewById<TextView>(R.id.textView_privetec_virtualModule_process).text = item.process.name
    }

    override fun getItemCount() = items.size
}
