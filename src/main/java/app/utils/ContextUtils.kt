/*
 * Context helpers that check whether a service class is running and look up a drawable by its
 * resource name.
 */
package app.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.drawable.Drawable

fun Context.isServiceRunning(service: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    manager.getRunningServices(Integer.MAX_VALUE).forEach {
        if (service.name == it.service.className)
            return true
    }
    return false
}

fun Context.getDrawable(name: String): Drawable? {
    val drawableId =
        resources.getIdentifier(name, "drawable", packageName)
    // getIdentifier returns 0 when this package has no drawable with that name, so null is
    // returned then.
    return if (drawableId == 0) {
        null
    } else {
        androidx.core.content.ContextCompat.getDrawable(this, drawableId)
    }
}
