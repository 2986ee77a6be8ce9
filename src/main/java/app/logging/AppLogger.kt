/*
 * Sets up the Logger library once per process and prunes old log folders. Resource flags decide
 * whether console output and, on top of it, CSV file output are added. After that, anything in the
 * logs directory outside the last 30 days is removed.
 */
package app.logging

import com.fenletor.gobarista.R
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import android.app.Application
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * This is app logging class.
 */
class AppLogger {
    companion object {
        private var initialized = false

        /**
         * Sets up the log adapters and removes log entries older than 30 days. It runs only once.
         * @param application The `Application` instance.
         */

        fun init(application: Application) {
            if (!initialized) {
                val context = application.applicationContext
                if (context.resources
                        .getBoolean(R.bool.logger_loggable)
                ) {
                    val androidAdapter = AndroidLogAdapter()
                    Logger.addLogAdapter(androidAdapter)
                    if (context.resources.getBoolean(R.bool.logger_logFile)) {
                        val fileAdapter = CsvFileLogAdapter
                            .create(context)
                        if (fileAdapter == null) {
                            throw NullPointerException()
                        }
                        Logger.addLogAdapter(fileAdapter)
                    }
                }
                try {
                    val logsDir: File = LogFileStrategy.getLogsDirectory(context)
                    // Keeps 30 days: i = 0 is today and i = 29 is 29 days back, each formatted
                    // with the same date format that names the log folders.
                    val prevDay = 30
                    val prevLogDir =
                        arrayOfNulls<File>(prevDay)
                    for (i in 0 until prevDay) {
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DAY_OF_YEAR, -i)
                        val dateFormat: SimpleDateFormat = LogFileStrategy.getDateFormat()
                        val dateName = dateFormat.format(calendar.time)
                        prevLogDir[i] = File(logsDir, dateName)
                    }
                    // If the directory can't be listed, the loop below fails and the catch skips
                    // pruning.
                    val logsFile = logsDir.listFiles()
                    val toDelete =
                        ArrayList<File>()
                    for (fileRef in logsFile) {
                        // File equality compares paths, so an entry survives only if it sits
                        // directly in logsDir and its name matches one of the 30 dates; any other
                        // name is deleted.
                        if (!prevLogDir.contains(fileRef)) {
                            toDelete.add(fileRef)
                        }
                    }
                    // Deletion runs after the scan so the listing isn't changed while it is being
                    // walked.
                    for (fileRef in toDelete) {
                        fileRef.deleteRecursively()
                    }
                } catch (e: Exception) {
                    // Do nothing
                }
                // Set only after adapter setup ran without throwing.
                initialized = true
            }
        }
    }

}
