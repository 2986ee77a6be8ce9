/*
 * Stand-in for RootTools (not served by any registry): its log and the internal methods that
 * app.device.Device uses to restart Android.
 */
package com.stericson.RootTools

import com.orhanobut.logger.Logger
import com.stericson.RootTools.internal.RootToolsInternalMethods

object RootTools {
    @JvmStatic
    var internals: RootToolsInternalMethods? = null

    @JvmStatic
    fun log(message: String) {
        Logger.t("RootTools").d(message)
    }
}
