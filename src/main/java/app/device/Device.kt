package app.device

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import android.provider.Settings
import com.fenletor.gobarista.R
import com.stericson.RootShell.RootShell
import com.stericson.RootShell.execution.Command
import com.stericson.RootShell.execution.Shell
import com.stericson.RootTools.RootTools
import com.stericson.RootTools.internal.RootToolsInternalMethods
import java.util.HashSet
import java.util.Locale
import java.util.UUID

/**
 * Device class to check for root access.<br>
 * Also it contains various convenience methods related to the device.
 */

class Device(private val applicationContext: Context) {
    companion object {

        /**
         * Must be set through init before context or any method that reads it; reading it earlier
         * throws UninitializedPropertyAccessException.
         */
        private lateinit var shared: Device

        /**
         * This method is used to initialize the member `shared`.
         * @param application The `Application` instance.
         */

        fun init(application: Application) {
            // Repeated calls keep the first instance, so a later Application passed here is
            // ignored.
            if (!Companion::shared.isInitialized) {
                shared = Device(application.applicationContext)
            }
        }

        /**
         * Returns the `Context` which can be used to access application services.
         */

        val context: Context
            get() = shared.applicationContext

        /**
         * Returns the UUID string for this device installation.
         */
        fun getUuid(): String {
            val sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context)
            val key = context.getString(R.string.pref_deviceextensions_uuid_key)
            var uuid = sharedPreferences.getString(key, null)
            // Null means no id has been stored yet. The new random UUID is written with commit,
            // which writes synchronously, so later calls read the same value back.
            if (uuid == null) {
                uuid = UUID.randomUUID().toString()
                val editor = sharedPreferences.edit()
                editor.putString(key, uuid)
                editor.commit()
            }
            return uuid
        }

        /**
         * Checks whether root access is available.
         *
         * @return Returns `true` if access was granted, `false` otherwise.
         */
        fun hasRootAccess(): Boolean {
            // A set keeps each distinct output line once. Iteration order is not fixed, which is
            // harmless because any single matching line is enough.
            val outList = HashSet<String>()
            var rootAccessGiven = false
            try {
                RootShell.log("Checking for Root access")
                val cmd = LinesCommand(
                    158,
                    false,
                    arrayOf("id"),
                    outList
                )
                val shell = Shell.startRootShell(0, Shell.ShellContext.NORMAL, 3)
                shell.add(cmd)
                RootShell.commandWait(shell, cmd)

                for (line in outList) {
                    RootShell.log(line)
                    // Output of `id` for uid 0 contains "uid=0", so any line containing it counts
                    // as root. Lowercasing uses the default locale.
                    if (line.lowercase(Locale.getDefault()).contains("uid=0")) {
                        RootShell.log("Access Given")
                        rootAccessGiven = true
                        break
                    }
                }
            } catch (e: Exception) {
                // Any failure while running the command leaves the result false.
                e.printStackTrace()
            }
            return rootAccessGiven
        }

        /**
         * Checks whether SUID is available
         *
         * @return returns `true` if su is found, false otherwise
         */
        fun isSuAvailable(): Boolean {
            val foundIn = ArrayList<String>()
            var itWorked: Boolean
            var suFound = false
            val env1 = System.getenv("PATH")
            // PATH is split on ':' and trailing empty entries are dropped, so "/sbin:/system/bin"
            // gives ["/sbin", "/system/bin"].
            val system = env1.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val suTmp = "su"
            RootShell.log("Checking for ${suTmp}")
            try {
                for (suBin in system) {
                    var suBinTmp = suBin
                    // Adds a trailing slash when missing, so "/system/bin" joined with "su"
                    // becomes "/system/bin/su".
                    if (!suBinTmp.endsWith("/")) {
                        suBinTmp += "/"
                    }
                    val cmd =
                        SuFinderCommand(
                            0,
                            false,
                            arrayOf(String.format("stat %s%s", suBinTmp, suTmp)),
                            suTmp,
                            foundIn,
                            suBinTmp
                        )
                    RootShell.getShell(false).add(cmd)
                    RootShell.commandWait(RootShell.getShell(false), cmd)
                    // Stops at the first directory after which foundIn is non-empty.
                    if (foundIn.size > 0) {
                        break
                    }
                }
                itWorked = !foundIn.isEmpty()
            } catch (e: java.lang.Exception) {
                RootShell.log("${suTmp} was not found, more information MAY be available with Debugging on.")
                itWorked = false
            }

            // Runs only when the first method found nothing or threw. It lists each candidate path
            // and looks for that exact path in the output.
            if (!itWorked) {
                /*
                 * This is a second detection method in case the first fails
                 */
                RootShell.log("Trying second method")
                for (suBin in system) {
                    var suBinTmp = suBin
                    if (!suBinTmp.endsWith("/")) {
                        suBinTmp += "/"
                    }
                    val suPath = suBinTmp + suTmp
                    val lsOut = ArrayList<String>()
                    val commands = arrayOf("ls " + " " + suPath)
                    val cmd = LinesCommand(0, false, commands, lsOut)
                    suFound = isListLinesSu(cmd, lsOut, commands, suPath)
                    if (suFound) {
                        RootShell.log("$suTmp was found here: $suBinTmp")
                        foundIn.add(suBinTmp)
                        if (foundIn.size > 0)
                            break
                    } else {
                        RootShell.log("$suTmp was NOT found here: $suBinTmp")
                    }
                }
            }
            foundIn.reverse()

            return foundIn.size > 0
        }

        /**
         * Runs the commands and returns true if any trimmed output line equals the full path.
         * Otherwise it retries through a root shell. An exception in either run
         * returns false without trying further.
         */
        private fun isListLinesSu(
            mShell: Command, lsOut: ArrayList<String>, commands: Array<String>, suBinTmp: String
        ): Boolean {
            var found = false

            try {
                RootShell.getShell(false).add(mShell)
                RootShell.commandWait(RootShell.getShell(false), mShell)
            } catch (ioex: Exception) {
                RootShell.log("Exception: $ioex")
                return found
            }

            for (line in lsOut) {
                val tr = line.trim()
                if (tr == suBinTmp) {
                    found = true
                    return found
                }
            }

            // Clears the output so the retry's lines are not mixed with the first run's.
            lsOut.clear()
            val lsCmd = LinesCommand(0, false, commands, lsOut)
            try {
                RootShell.getShell(true).add(lsCmd)
                RootShell.commandWait(RootShell.getShell(true), lsCmd)
            } catch (ioex: Exception) {
                RootShell.log("Exception: $ioex")
                return found
            }

            // Work on a copy of the output lines
            val lsLines = ArrayList<String>()
            lsLines.addAll(lsOut)
            for (line in lsLines) {
                if (line.trim() == suBinTmp) {
                    found = true
                    return found
                }
            }

            return found
        }

        /**
         * Restarts Android by killing the zygote process when su is available.
         *
         * @return whether su is available afterwards.
         */
        fun restartAndroid(): Boolean {
            // The restart is attempted only when su is found. The return value re-checks su, so
            // true does not confirm that the restart happened.
            if (isSuAvailable()) {
                RootTools.log("Restart Android")
                var internals = RootTools.internals
                // Creates the instance on first use and reuses it on later calls.
                if (internals == null) {
                    RootTools.internals = RootToolsInternalMethods()
                    internals = RootTools.internals
                }
                internals?.killProcess("zygote")
            }
            return isSuAvailable()
        }

        /**
         * Fetches the ANDROID_ID of the device.
         *
         * @return the ANDROID_ID Secure Setting String.
         */
        @SuppressLint("HardwareIds")
        fun getAndroidId(): String {
            return Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ANDROID_ID
            )
        }
    }

}

/** Collects every output line of its commands into [output]. */
private class LinesCommand(id: Int, handlerEnabled: Boolean, commands: Array<String>, val output: MutableCollection<String>) :
    Command(id, handlerEnabled, *commands) {
    override fun commandOutput(id: Int, line: String) {
        output.add(line)
    }
}

/** Adds [directory] to [foundIn] when `stat` reports the file [name] in it. */
private class SuFinderCommand(
    id: Int, handlerEnabled: Boolean, commands: Array<String>,
    val name: String, val foundIn: MutableList<String>, val directory: String
) : Command(id, handlerEnabled, *commands) {
    override fun commandOutput(id: Int, line: String) {
        if (line.contains("File:") && line.contains(name) && !foundIn.contains(directory)) foundIn.add(directory)
    }
}
