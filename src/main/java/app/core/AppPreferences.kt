/*
 * Reads default shared preferences using keys given as string resource IDs, which are resolved
 * against AppInstance's context at call time; the fallback variants take their defaults from
 * boolean or string resources.
 */
package app.core

class AppPreferences {
    companion object {
        /**
         * Resolved on first access, so AppInstance.getContext() is read only when a preference is first
         * needed.
         */
        private val sharedPreferences by lazy(DefaultPrefsProvider.instance)

        val lazySharedPreferences get() = this.sharedPreferences

        fun getBoolean(keyResId: Int, defaultValue: Boolean): Boolean =
                lazySharedPreferences.getBoolean(AppInstance.getContext().getString(keyResId), defaultValue)

        fun getBooleanResource(keyResId: Int, defResId: Int): Boolean =
                getBoolean(keyResId, AppInstance.getContext().resources.getBoolean(defResId))

        /**
         * A missing key makes getString return null, so the string resource defResId is used
         * instead.
         */
        fun getStringWithDefault(keyResId: Int, defResId: Int): String =
                getString(keyResId, null) ?: AppInstance.getContext().getString(defResId)

        fun getString(keyResId: Int, defaultValue: String?): String? =
                lazySharedPreferences.getString(AppInstance.getContext().getString(keyResId), defaultValue)
    }
}
