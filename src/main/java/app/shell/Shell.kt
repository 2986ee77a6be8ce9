package app.shell

import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

object Shell {
    data class Result(val exitCode: Int, val stdout: String, val stderr: String)

    /**
     * Runs [command] with `sh -c` in the folder [dir] and waits for it. A command that cannot be
     * started gives exit code 127 with the reason as its error output.
     */
    fun execute(command: String, dir: String? = null): Result = try {
        val process = ProcessBuilder("sh", "-c", command)
            .apply { if (dir != null) directory(File(dir)) }
            .start()
        var stderr = ""
        val errors = thread { stderr = process.errorStream.bufferedReader().readText() }
        val stdout = process.inputStream.bufferedReader().readText()
        val exitCode = process.waitFor()
        errors.join()
        Result(exitCode, stdout.trim(), stderr.trim())
    } catch (e: IOException) {
        Result(127, "", e.message ?: "$e")
    }
}
