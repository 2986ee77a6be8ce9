package app.password.dialog

import android.content.DialogInterface
import java.lang.ref.WeakReference

/**
 * The negative button also closes the dialog by default after this runs. If the fragment is
 * already collected, it closes without the cancel completion.
 */
internal class PasswordCancelListener(
    private val fragmentWeakRef: WeakReference<PasswordDialogFragment>
) : DialogInterface.OnClickListener {

    /**
     * On click (override).
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {

        // grab password dialog fragment from weak reference
        val passwordDialogFragment = fragmentWeakRef.get()

        // check if password dialog fragment is not null
        if (passwordDialogFragment != null) {

            // run on negative button click
            PasswordDialogFragment.onNegativeButtonClick(passwordDialogFragment)
        }

        // return
        return
    }
}
