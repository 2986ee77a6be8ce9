/*
 * Checks that AppLogger.init removes old log folders at once. It also checks that a logged line
 * later appears in today's log.csv as one quoted CSV record.
 */
package app.logging

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.logger.Logger
import app.testing.eventually
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLoggerTest {
    @Test
    fun `log lines go as CSV to the file of the day, and folders of over 30 days are removed`() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val logs = LogFileStrategy.getLogsDirectory(app)
        val old = File(logs, "2020-01-31").apply { mkdirs() }
        File(old, "log.csv").writeText("old\n")

        AppLogger.init(app)
        Logger.t("BARISTA").w("machine \"e4\" ready")

        // Checked directly, while today's file is awaited with eventually, because the line is
        // written later.
        assertFalse(old.exists())
        val today = File(File(logs, LogFileStrategy.getDateFormat().format(Date())), "log.csv")
        eventually { today.exists() && today.readText().contains("machine") }
        val line = today.readLines().last { it.contains("machine") }
        // Every field is quoted, and quotes inside the message are doubled: machine "e4" ready
        // becomes machine ""e4"" ready.
        assertTrue(line, line.matches(Regex("\"[0-9-]+ [0-9:.]+\",\"WARN\",\"[^\"]*BARISTA\",\"machine \"\"e4\"\" ready\"")))
    }
}
