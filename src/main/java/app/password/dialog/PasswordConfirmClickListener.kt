package app.password.dialog

import android.view.View

/**
 * Reads the fragment through the show listener's reference, so it holds no reference of its own.
 */
internal class PasswordConfirmClickListener(
    private val onShowListener: PasswordDialogShowListener
) : View.OnClickListener {

    /**
     * On click (override).
     */
    override fun onClick(view: View?) {

        // grab password dialog fragment from weak reference
        val passwordDialogFragment = onShowListener.fragmentWeakRef.get()

        // check if password dialog fragment is not null
        if (passwordDialogFragment != null) {

            // check password
            PasswordDialogFragment.checkPassword(passwordDialogFragment)
        }

        // return
        return
    }
}
