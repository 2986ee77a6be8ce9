/*
 * Rebuilds a vertical list of coloured TextViews from a MachineStatusViewModel. The caller sets
 * status, then calls the static update, which changes child views and so must run on the UI
 * thread.
 */
package com.fenletor.gobarista.privetec.scene.dashboard.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineStatusViewModel

/** The machine's info messages: warnings, service messages and errors, one line each. */
class InfoMessageSetView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    @Volatile
    var status: MachineStatusViewModel? = null

    init {
        orientation = VERTICAL
    }

    companion object {
        /** Shows the messages of the view's status. */
        fun update(view: InfoMessageSetView) {
            // Clearing first keeps repeated updates from stacking lines, and a null status leaves
            // the view empty.
            view.removeAllViews()
            val status = view.status ?: return
            // Groups appear in this order, each message in its group's colour.
            listOf(
                status.warningMessages to Color.rgb(0xE6, 0x51, 0x00),
                status.stopMessages to Color.rgb(0x15, 0x65, 0xC0),
                status.errorMessages to Color.rgb(0xC6, 0x28, 0x28)
            ).forEach { (messages, colour) ->
                messages.forEach { message ->
                    view.addView(TextView(view.context).apply {
                        text = message
                        setTextColor(colour)
                    })
                }
            }
        }
    }
}
