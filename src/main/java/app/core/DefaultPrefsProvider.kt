package app.core

import android.content.SharedPreferences
import android.preference.PreferenceManager

internal class DefaultPrefsProvider : () -> SharedPreferences {
    /**
     * Reads AppInstance.getContext() when called, so the context must already be set.
     */
    override fun invoke(): SharedPreferences
        = PreferenceManager.getDefaultSharedPreferences(AppInstance.getContext())

    internal companion object {
        val instance = DefaultPrefsProvider()
    }
}
