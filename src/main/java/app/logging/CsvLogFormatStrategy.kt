/*
 * Formats each log call as one CSV record and passes it, newline-terminated, to the wrapped
 * LogStrategy, which does the writing.
 */
package app.logging

import com.orhanobut.logger.FormatStrategy
import com.orhanobut.logger.LogStrategy
import com.orhanobut.logger.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One CSV line a log: time, level, tag, message (quoted, line breaks kept as \n). */
class CsvLogFormatStrategy(private val logStrategy: LogStrategy) : FormatStrategy {
    /**
     * SimpleDateFormat is not thread-safe, so every use below locks on it.
     */
    private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun log(priority: Int, tag: String?, message: String) {
        val level = when (priority) {
            Logger.VERBOSE -> "VERBOSE"; Logger.DEBUG -> "DEBUG"; Logger.INFO -> "INFO"; Logger.WARN -> "WARN"
            // Unknown priorities fall back to their number, so 9 gives "9".
            Logger.ERROR -> "ERROR"; Logger.ASSERT -> "ASSERT"; else -> "$priority"
        }
        // Newlines are escaped first, then every field has its quotes doubled and is wrapped in
        // quotes, so the message say "hi" becomes "say ""hi""".
        val line = listOf(synchronized(time) { time.format(Date()) }, level, tag ?: "", message.replace("\n", "\\n"))
            .joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
        logStrategy.log(priority, tag, line + "\n")
    }
}
