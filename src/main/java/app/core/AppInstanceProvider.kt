/*
 * Initialises AppInstance as a side effect of provider creation, so AppInstance.instance, which
 * throws while the lateinit field is unset, is ready for later code; every data operation is a
 * no-op.
 */
package app.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Created by Android before the application's onCreate: hands the application to [AppInstance].
 * It serves no data.
 */
class AppInstanceProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        // AppInstance keeps the Application object, not the provider's own context; the cast
        // throws if the application context is not an Application.
        AppInstance.init(context!!.applicationContext as Application)
        // Returning true reports a successful load to Android.
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Zero rows are ever deleted or updated.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
