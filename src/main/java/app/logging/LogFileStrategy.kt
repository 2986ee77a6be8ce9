package app.logging

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.fenletor.gobarista.R
import com.orhanobut.logger.LogStrategy
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes each formatted log line, on the handler's thread, to `log.csv` in the folder of the day
 * under the logs folder.
 */
class LogFileStrategy(private val handler: Handler) : LogStrategy {

    override fun log(priority: Int, tag: String?, message: String) {
        handler.sendMessage(handler.obtainMessage(priority, message))
    }

    class WriteHandler(private val context: Context, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            val dir = File(getLogsDirectory(context), getDateFormat().format(Date()))
            try {
                dir.mkdirs()
                FileWriter(File(dir, "log.csv"), true).use { it.append(msg.obj as String) }
            } catch (e: IOException) {
                // nowhere to report it
            }
        }
    }

    companion object {
        /** `<external>/<app_name>/logs`, one folder a day in it. */
        fun getLogsDirectory(context: Context) =
            File(File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)), "logs")

        /** The name of a day's folder. */
        fun getDateFormat() = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    }
}
