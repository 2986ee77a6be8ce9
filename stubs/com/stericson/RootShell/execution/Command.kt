/*
 * Stand-in for RootShell's Command (not served by any registry): one or more shell command lines,
 * with the callbacks its subclasses override to read the output.
 */
package com.stericson.RootShell.execution

import java.util.concurrent.CountDownLatch

open class Command(val id: Int, val handlerEnabled: Boolean, vararg val commands: String) {
    private val finished = CountDownLatch(1)

    @Volatile
    var exitCode = -1
        private set

    open fun commandOutput(id: Int, line: String) {}

    open fun commandTerminated(id: Int, reason: String) {}

    open fun commandCompleted(id: Int, exitCode: Int) {}

    internal fun output(line: String) = commandOutput(id, line)

    internal fun finish(exitCode: Int) {
        this.exitCode = exitCode
        commandCompleted(id, exitCode)
        finished.countDown()
    }

    internal fun terminate(reason: String) {
        commandTerminated(id, reason)
        finished.countDown()
    }

    fun waitForFinish() = finished.await()
}
