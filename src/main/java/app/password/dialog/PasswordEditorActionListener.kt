package app.password.dialog

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import java.lang.ref.WeakReference

/**
 * Both DONE and SEARCH submit the password, whichever action the keyboard offers.
 */
internal class PasswordEditorActionListener(
    private val fragmentWeakRef: WeakReference<PasswordDialogFragment>
) : TextView.OnEditorActionListener {

    /**
     * On editor action (override).
     */
    override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {

        // action ids that submit the password
        val done = EditorInfo.IME_ACTION_DONE
        // Returns true for these actions even when the fragment is gone, so the keyboard performs
        // no default action.
        val search = EditorInfo.IME_ACTION_SEARCH

        // initialize handled
        var handled: Boolean

        // check action id
        if ((actionId == done) || (actionId == search)) {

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
