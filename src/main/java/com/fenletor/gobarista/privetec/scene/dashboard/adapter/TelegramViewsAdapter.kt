/*
 * Shows telegrams in a RecyclerView, one row each with its timestamp and text. update swaps in a
 * whole new list and redraws every row.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/** The telegrams with their times, oldest first. */
class TelegramViewsAdapter : RecyclerView.Adapter<TelegramViewsAdapter.ViewHolder>() {
    /**
     * Formats each row's time as hours, minutes, seconds and milliseconds, for example
     * 14:05:09.042. Locale.US keeps the digits Western.
     */
    private val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US)

    var telegrams: List<TelegramViewModel> = emptyList()
        private set

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.textView_privetec_telegram_time)
        val telegram: TextView = view.findViewById(R.id.textView_privetec_telegram)
    }

    /**
     * Every row is rebound with no diffing, so callers must pass the full list each time.
     */
    fun update(telegrams: List<TelegramViewModel>) {
        this.telegrams = telegrams
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_privetec_telegram, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time.text = time.format(telegrams[position].timestamp)
        holder.telegram.text = telegrams[position].telegram
    }

    override fun getItemCount() = telegrams.size
}
