package app.password.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fenletor.gobarista.R
import java.lang.ref.WeakReference

/**
 * Modal password prompt. The dialog stays open until the password matches or the user cancels; a
 * wrong entry shows a separate alert on top.
 */
class PasswordDialogFragment : DialogFragment() {

    /**
     * Set only through create(); null means cancelling runs nothing beyond the dialog's own
     * dismiss.
     */
    private var cancelCompletion: (() -> Unit)? = null

    /**
     * Set only through create(). A fragment the system recreates on its own never gets it, which
     * onStart relies on.
     */
    private var passCompletion: (() -> Unit)? = null

    /**
     * Assigned only in the activity branch of onCreateDialog; the key listeners and checkPassword
     * read it.
     */
    private lateinit var passwordField: EditText

    /**
     * Hide password field keyboard.
     */
    private fun hidePasswordFieldKeyboard() {

        val context = context

        // get input method manager
        val inputMethodManager: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager

        // check if input method manager is accepting text
        if (inputMethodManager.isAcceptingText) {
            // Flags 0 hides the keyboard unconditionally. The field's window token ties the
            // request to this dialog's window.
            inputMethodManager.hideSoftInputFromWindow(
                passwordField.windowToken, 0
            )
        }

        // return
        return
    }

    /**
     * Hides the keyboard here so it does not stay on screen after the dialog leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        hidePasswordFieldKeyboard()
    }

    /**
     * A fragment restored by the system has lost its completions, because lambdas are not saved in
     * its state. With no pass action it cannot do anything useful, so it closes itself.
     */
    override fun onStart() {
        super.onStart()
        if (passCompletion == null) {
            dismiss()
        }
    }

    /**
     * Create dialog (override).
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activity = activity

        // Without an activity there is nothing to inflate against, so the else branch builds a
        // plain dialog with no password field.
        if (activity != null) {

            // Listeners hold the fragment weakly so the dialog's views do not keep a destroyed
            // fragment alive.
            val fragmentWeakRef = WeakReference(this)

            val dialogBuilder = AlertDialog.Builder(activity)

            // get layout inflater (for inflating a view)
            val layoutInflater = activity.layoutInflater

            // create view
            val view = layoutInflater.inflate(R.layout.dialogfragment_password, null)

            // find password field
            passwordField = view.findViewById(R.id.editText_passwordDialogFragment_password)

            // set onEditorActionListener for password field
            passwordField.setOnEditorActionListener(PasswordEditorActionListener(fragmentWeakRef))

            // set onKeyListener for password field
            passwordField.setOnKeyListener(PasswordKeyListener(fragmentWeakRef))

            // set view
            dialogBuilder.setView(view)

            // create dialog click listener (cancel)
            val negativeButtonOnClickListener = PasswordCancelListener(fragmentWeakRef)

            // set negative button title, with negative button click listener
            dialogBuilder.setNegativeButton(
                R.string.passwordDialogFragment_negativeButton_title, negativeButtonOnClickListener
            )

            // set positive button title
            dialogBuilder.setPositiveButton(
                R.string.passwordDialogFragment_positiveButton_title, null
            )

            // get dimension (text size) from activity resources
            val textSize = activity.resources.getDimension(R.dimen.passwordDialogFragment_textSize)
            
            // The positive button was given a null listener above. Its real handler is attached in
            // the show listener, because buttons exist only once the dialog is shown.
            val alertDialog = dialogBuilder.create()
            
            val alertDialogWeakRef = WeakReference(alertDialog)

            // Touching outside must not dismiss the dialog, so only the two buttons can close it.
            alertDialog.setCanceledOnTouchOutside(false)

            // resize buttons and take over the positive button click once the dialog is shown
            alertDialog.setOnShowListener(
                PasswordDialogShowListener(alertDialogWeakRef, textSize, fragmentWeakRef))

            // return alert dialog
            return alertDialog
        } else {

            // check if fragment manager debug logging is enabled
            val isLoggable = Log.isLoggable("FragmentManager", Log.DEBUG)

            // check if logger is loggable
            if (isLoggable) {

                // Uses the same tag and condition as FragmentManager's own debug logging.
                Log.d("FragmentManager", "onCreateDialog called for DialogFragment $this")
            }

            // return
            return Dialog(requireContext(), theme)
        }
    }

    /** Cache for the view. */
    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Clear view cache.
     */
    private fun clearViewCache() {
        val viewCache = viewCache
        if (viewCache != null) {
            viewCache.clear()
        }
    }

    /**
     * The view cache is emptied with the view, so cached entries never outlive it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Companion object.
     */
    companion object {

        /**
         * Create password dialog fragment.
         *
         * @param cancelCompletion Completion block to run if click on cancel button.
         * @param onPass Completion block to run if password passes.
         * @return Password dialog fragment.
         */
        fun create(
            cancelCompletion: (() -> Unit)?,
            onPass: () -> Unit
        ): PasswordDialogFragment {

            // initialize password dialog fragment
            val passwordDialogFragment = PasswordDialogFragment()

            // set cancel completion
            setCancelCompletion(passwordDialogFragment, cancelCompletion)

            // set pass completion
            setPassCompletion(passwordDialogFragment, onPass)

            // return password dialog fragment
            return passwordDialogFragment
        }

        /**
         * Set cancel completion.
         *
         * @param cancelCompletion Cancel completion.
         */
        private fun setCancelCompletion(
            passwordDialogFragment: PasswordDialogFragment,
            cancelCompletion: (() -> Unit)?
        ) {
            passwordDialogFragment.cancelCompletion = cancelCompletion
        }

        /**
         * Set pass completion.
         *
         * @param passCompletion Pass completion.
         */
        private fun setPassCompletion(
            passwordDialogFragment: PasswordDialogFragment,
            passCompletion: (() -> Unit)
        ) {
            passwordDialogFragment.passCompletion = passCompletion
        }

        /**
         * Handle negative button on click.
         */
        fun onNegativeButtonClick(passwordDialogFragment: PasswordDialogFragment) {

            // hide password field keyboard
            passwordDialogFragment.hidePasswordFieldKeyboard()

            // run cancel completion, if any
            passwordDialogFragment.cancelCompletion?.invoke()

            // return
            return
        }

        /**
         * Check for password.
         */
        fun checkPassword(passwordDialogFragment: PasswordDialogFragment) {

            // grab password field text
            val passwordFieldText: String =
                passwordDialogFragment.passwordField.text.toString()

            // clear password field text
            passwordDialogFragment.passwordField.text.clear()

            // admin password
            val password = "YOUR_ADMIN_PASSWORD"

            // The field was cleared above, so every attempt, including a retry after a mismatch,
            // starts empty. The comparison is exact, so extra spaces fail. On a match the dialog
            // is dismissed before the pass completion runs.
            val isCorrectPassword = passwordFieldText == password

            // check if password matches
            if (isCorrectPassword) {

                // dismiss dialog
                passwordDialogFragment.dismiss()

                // run pass completion, if any
                passwordDialogFragment.passCompletion?.invoke()

            } else if (!isCorrectPassword) {

                // get password dialog fragment's activity
                val activity = passwordDialogFragment.activity

                // check if activity is not null
                if (activity != null) {

                    // create incorrect dialog builder
                    val incorrectDialogBuilder = AlertDialog.Builder(activity)

                    // set message
                    incorrectDialogBuilder.setMessage(
                        R.string.passwordDialogFragment_incorrectPasswordMessage
                    )

                    // set ok button title
                    incorrectDialogBuilder.setPositiveButton(
                        R.string.passwordDialogFragment_positiveButton_title, null
                    )

                    // create incorrect dialog
                    val incorrectDialog = incorrectDialogBuilder.create()

                    // Weak reference so the show listener does not keep the alert alive through
                    // its own listener.
                    val incorrectDialogWeakRef = WeakReference(incorrectDialog)

                    // get activity resources
                    val simpleResources = activity.resources

                    // get text size
                    val simpleTextSize = simpleResources.getDimension(
                        R.dimen.passwordDialogFragment_textSize
                    )

                    // set on show listener for incorrect password dialog to set text size
                    incorrectDialog.setOnShowListener(
                        PasswordMismatchShowListener(incorrectDialogWeakRef, simpleTextSize)
                    )

                    // show incorrect password dialog
                    incorrectDialog.show()

                }
            }

            // return
            return
        }
    }
}
