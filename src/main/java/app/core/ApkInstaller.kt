/*
 * Installs the given APK by running a pm shell command in dir, then logs the outcome.
 */
package app.core

import com.orhanobut.logger.Logger
import app.shell.Shell
import java.io.File

internal class ApkInstaller(val file: File, val dir: String) : Runnable {
    override fun run() {
        AppInstance.prepare()
        // -r replaces an installed app, -d allows a version downgrade
        val result = Shell.execute("pm install -r -d ${file.absolutePath}", dir)
        
        Logger.t("APP_EXTENSIONS").run {
            // Exit code 0 logs stdout as success; any other code logs stderr.
            i("Install ${if (result.exitCode == 0) "succeeded" else "failed"} -> ${
                    if (result.exitCode == 0) result.stdout
                    else result.stderr
                }")
        }
    }
}
