package app.password.dialog

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import java.lang.ref.WeakReference

/**
 * Runs when the dialog is shown, because getButton has no buttons before then. Replacing the
 * positive button's click listener stops the automatic dismiss, so a wrong password keeps the
 * dialog open.
 */
internal class PasswordDialogShowListener(
    private val dialogWeakRef: WeakReference<AlertDialog>,
    private val textSize: Float,
    val fragmentWeakRef: WeakReference<PasswordDialogFragment>
) : DialogInterface.OnShowListener {

    /**
     * On show (override).
     */
    override fun onShow(dialog: DialogInterface?) {

        // grab alert dialog from weak reference
        val alertDialog = dialogWeakRef.get()

        // check if alert dialog is null
        if (alertDialog == null) {

            // Dialog already collected; nothing to resize or rewire.
            return
        }

        // get negative button from alert dialog
        val negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        
        // set negative button text size
        negativeButton.textSize = textSize

        // get positive button from alert dialog
        val positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        
        // set positive button text size
        positiveButton.textSize = textSize

        // create click listener
        val confirmOnClickListener = PasswordConfirmClickListener(this)

        // set on-click listener with view to override default behavior of dismiss()
        positiveButton.setOnClickListener(confirmOnClickListener)

        // return
        return
    }
}
