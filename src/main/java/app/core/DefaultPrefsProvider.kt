package app.core

import android.content.SharedPreferences
import android.preference.PreferenceManager

internal class DefaultPrefsProvider : () -> SharedPreferences {
    /**
     * Reads AppInstance.context when called, so the context must already be set.
     */
    override fun invoke(): SharedPreferences
        = PreferenceManager.getDefaultSharedPreferences(AppInstance.context)

    internal companion object {
        val instance = DefaultPrefsProvider()
    }
}
