package app.testing

import android.os.Looper
import app.core.AppInstanceProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Android's part before the app runs: it creates the manifest's content providers. */
fun hostStartsApp() {
    Robolectric.setupContentProvider(AppInstanceProvider::class.java)
}

/** The app's preferences, as the program holds them for its whole process. */
fun preferences() = app.core.AppPreferences.lazySharedPreferences

/**
 * Waits up to [seconds] for [condition], running the main looper meanwhile; its clock, which the
 * app's delayed messages follow, goes on with the real time.
 */
fun eventually(seconds: Long = 20, condition: () -> Boolean) {
    val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (!condition()) {
        if (System.nanoTime() > deadline) throw AssertionError("condition not met in $seconds s")
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(20)
    }
}

/** Runs [block] on a worker thread, as the app does with its database, and returns its result. */
fun <T> offMain(block: () -> T): T {
    var result: Result<T>? = null
    val worker = Thread { result = runCatching(block) }
    worker.start()
    worker.join()
    return result!!.getOrThrow()
}
