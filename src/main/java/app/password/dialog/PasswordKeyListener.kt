package app.password.dialog

import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference

/**
 * Hardware Enter submits only on ACTION_DOWN, so one key press checks the password once, not again
 * on release.
 */
internal class PasswordKeyListener(
    private val fragmentWeakRef: WeakReference<PasswordDialogFragment>
) : View.OnKeyListener {

    /**
     * On key (override).
     */
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {

        // initialize handled
        var handled: Boolean

        // check event
        if (
            (event != null) &&
            (event.action == KeyEvent.ACTION_DOWN) &&
            (keyCode == KeyEvent.KEYCODE_ENTER)
        ) {

            // grab password dialog fragment from weak reference
            val passwordDialogFragment = fragmentWeakRef.get()

            // check if password dialog fragment is not null
            if (passwordDialogFragment != null) {

                // check password
                PasswordDialogFragment.checkPassword(passwordDialogFragment)
            }

            // set handled to true
            handled = true
        } else {

            // set handled to false
            handled = false
        }

        // return handled
        return handled
    }
}
