/*
 * Stand-in for RootShell's Shell (not served by any registry): runs each added command through
 * `su -c` (root) or `sh -c`, reading its output on a thread of its own.
 */
package com.stericson.RootShell.execution

import java.io.IOException
import kotlin.concurrent.thread

class Shell(val root: Boolean) {
    enum class ShellContext { NORMAL }

    /** Starts running [command]; its output lines reach the command as they come. */
    fun add(command: Command): Command {
        val script = command.commands.joinToString("\n")
        thread(name = "shell-${command.id}") {
            try {
                val process = ProcessBuilder(if (root) listOf("su", "-c", script) else listOf("sh", "-c", script))
                    .redirectErrorStream(true)
                    .start()
                process.inputStream.bufferedReader().forEachLine { command.output(it) }
                command.finish(process.waitFor())
            } catch (e: IOException) {
                command.terminate(e.message ?: "$e")
            }
        }
        return command
    }

    companion object {
        /** A root shell; fails with an IOException where `su` cannot be run. */
        @JvmStatic
        fun startRootShell(timeout: Int, shellContext: ShellContext, retries: Int): Shell {
            val su = System.getenv("PATH").orEmpty().split(':').map { java.io.File(it, "su") }
            if (su.none { it.canExecute() }) throw IOException("su not found")
            return Shell(true)
        }
    }
}
