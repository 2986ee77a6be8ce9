package app.password.dialog

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference

/**
 * Sets the mismatch alert's message and button to the same text size as the password dialog, once
 * the views exist.
 */
internal class PasswordMismatchShowListener(
    private val dialogWeakRef: WeakReference<AlertDialog>,
    private val textSize: Float
) : DialogInterface.OnShowListener {

    /**
     * On show (override).
     */
    override fun onShow(dialog: DialogInterface?) {

        // grab alert dialog from weak reference
        val alertDialog = dialogWeakRef.get()

        // check if alert dialog is null
        if (alertDialog == null) {

            // Dialog already collected; skip styling.
            return
        }

        // find message text view
        val messageTextView = alertDialog.findViewById<View>(android.R.id.message) as TextView
        
        // set message text size
        messageTextView.textSize = textSize

        // get positive button
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        
        // set positive button text size
        positiveButton.textSize = textSize

        // return
        return
    }
}
