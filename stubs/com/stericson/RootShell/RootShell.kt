/*
 * Stand-in for RootShell (not served by any registry): the members app.device.Device calls,
 * running each command for real through a shell process and handing its output lines back.
 */
package com.stericson.RootShell

import com.orhanobut.logger.Logger
import com.stericson.RootShell.execution.Command
import com.stericson.RootShell.execution.Shell

object RootShell {
    @JvmStatic
    fun log(message: String) {
        Logger.t("RootShell").d(message)
    }

    /** A shell through `su` when [root], else through `sh`. */
    @JvmStatic
    fun getShell(root: Boolean): Shell = if (root) Shell.startRootShell(0, Shell.ShellContext.NORMAL, 3) else Shell(false)

    /** Waits until [command], added to [shell], has finished. */
    @JvmStatic
    fun commandWait(shell: Shell, command: Command) {
        command.waitForFinish()
    }
}
