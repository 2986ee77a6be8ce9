/*
 * Builds a disk log adapter whose entries are formatted as CSV and passed to a write handler that
 * runs on its own background thread.
 */
package app.logging

import android.content.Context
import android.os.HandlerThread
import android.os.Process

/**
 * This adapter extends the disk log adapter and outputs CSV formatted logs to file.
 */

class CsvFileLogAdapter(formatStrategy: com.orhanobut.logger.FormatStrategy) :
    com.orhanobut.logger.DiskLogAdapter(formatStrategy) {
    companion object {
        fun create(context: Context): CsvFileLogAdapter {
            val packageName = context.packageName + ".logger"
            // Each create call starts a new thread, and its looper drives the write handler.
            val handlerThread = HandlerThread(packageName, Process.THREAD_PRIORITY_BACKGROUND)
            handlerThread.start()
            val csvFormatStrategy = CsvLogFormatStrategy(
                LogFileStrategy(LogFileStrategy.WriteHandler(context, handlerThread.looper))
            )
            return CsvFileLogAdapter(csvFormatStrategy)
        }
    }


}
