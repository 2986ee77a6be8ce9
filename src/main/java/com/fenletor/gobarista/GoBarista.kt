/*
 * Application entry point that enforces the startup checks, installs a crash handler, initializes
 * the time zone library and starts or stops the two background services. The companion's functions
 * work through AppInstance's context, so any caller can use them, including the EventBus handlers
 * at the bottom. Those handlers receive shortcut events only after onCreate has registered this
 * instance. Crashes are logged and reported, then passed on to the default handler that was
 * captured when the instance was constructed.
 */
package com.fenletor.gobarista

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.multidex.MultiDex
import app.core.AppInstance
import app.utils.isServiceRunning
import com.jakewharton.threetenabp.AndroidThreeTen
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.service.Barista
import com.fenletor.gobarista.service.PaymentService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.threeten.bp.zone.TzdbZoneRulesProvider
import org.threeten.bp.zone.ZoneRulesException
import org.threeten.bp.zone.ZoneRulesProvider
import java.io.File
import java.io.IOException
import java.io.InputStream

class GoBarista : Application(), Thread.UncaughtExceptionHandler {
    companion object {

        /**
         * Reports whether the Barista service is running; PaymentService's state is not consulted.
         */
        fun isServiceRunning(): Boolean {
            return AppInstance.getContext().isServiceRunning(Barista::class.java)
        }

        /**
         * Restarts both services. When Barista is already running, both are stopped first; then
         * both are started, Barista before PaymentService.
         */
        fun startServices() {

            if (isServiceRunning())
                stopServices()

            AppInstance.getContext().startService(Intent(AppInstance.getContext(), Barista::class.java))
            AppInstance.getContext().startService(Intent(AppInstance.getContext(), PaymentService::class.java))

        }

        fun stopServices() {
            AppInstance.getContext().stopService(Intent(AppInstance.getContext(), Barista::class.java))
            AppInstance.getContext().stopService(Intent(AppInstance.getContext(), PaymentService::class.java))
        }
    }
    // Handler that was installed before this application replaced it in onCreate
    private var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Runs at construction, before onCreate replaces the default handler. If it ran after that
     * call, the field would hold this instance, and uncaughtException would keep handing crashes
     * back to itself.
     */
    init {
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    /**
     * Fallback time zone setup that reads the bundled TZDB.dat asset into a TzdbZoneRulesProvider
     * and registers it with ZoneRulesProvider. A missing or unreadable asset is rethrown as
     * IllegalStateException. The stream is closed in every case, and errors from closing it are
     * dropped.
     */
    fun forceSetInitializer(context: Context) {
        var `is`: InputStream? = null
        try {
            `is` = context.assets.open("org/threeten/bp/TZDB.dat")
            val provider = TzdbZoneRulesProvider(`is`)
            try {
                ZoneRulesProvider.registerProvider(provider)
            } catch (ex: ZoneRulesException) {
                // registration failures are ignored
            }
        } catch (ex: IOException) {
            throw IllegalStateException("org/threeten/bp/TZDB.dat missing from assets", ex)
        } finally {
            if (null != `is`) {
                try {
                    `is`.close()
                } catch (ioe: IOException) {
                }
            }
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Before Lollipop (API 21), the runtime loads only the primary dex file. MultiDex must
        // therefore install the secondary ones here, before any other code needs their classes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            MultiDex.install(this)
        }
    }
    override fun onCreate() {
        super.onCreate()

        // Refuse to start when the app signature does not match
        if (AppInstance.getSignature() != "015EA5B78F425A05F8C116C6688DE36662941A16") throw Exception()

        // From here on, an uncaught exception on any thread is sent to uncaughtException below.
        Thread.setDefaultUncaughtExceptionHandler(this)

        try {
            AndroidThreeTen.init(this)
        } catch (e: Exception) {
            // fall back to registering the bundled time zone rules directly
            forceSetInitializer(this)
        }

        // This registration is what lets the two @Subscribe methods receive StopService and
        // RestartService events.
        EventBus.getDefault().register(this)

        // Creates a folder named after the app_name string at the root of external storage if it
        // does not exist yet. mkdirs also creates any missing parent folders.
        val path = File(Environment.getExternalStorageDirectory(), AppInstance.getContext().getString(R.string.app_name))

        if (!path.exists()) {
            path.mkdirs()
        }
    }

    /**
     * Reports the crash, then hands it to the handler that was there before, which ends the process.
     */
    override fun uncaughtException(thread: Thread?, ex: Throwable?) {

        Logger.e(ex, "CRASH LOG")

        AppInstance.reportCrash()

        uncaughtExceptionHandler?.uncaughtException(thread, ex)
    }

    /**
     * POSTING delivers the event on the thread that posted it, so the services are stopped
     * synchronously within that post.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.StopService) {
        stopServices()
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.RestartService) {
        startServices()
    }
}
