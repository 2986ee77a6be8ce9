/*
 * Plain stand-in for RootTools' internal methods: killing a system process (the zygote, to restart
 * Android) is the device's part, so this only records what it would kill.
 */
package com.stericson.RootTools.internal

import com.stericson.RootTools.RootTools
import java.util.Collections

class RootToolsInternalMethods {
    /** Records [processName] as killed and reports success. */
    fun killProcess(processName: String): Boolean {
        RootTools.log("would kill process $processName")
        killed.add(processName)
        return true
    }

    companion object {
        /** The processes asked to be killed, oldest first. */
        @JvmStatic
        val killed: MutableList<String> = Collections.synchronizedList(ArrayList())
    }
}
