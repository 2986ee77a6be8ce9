package app.start

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.Service
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import app.core.AppInstanceProvider
import app.core.AppPreferences
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: runs the app with Robolectric as its host, for `-Dstart.seconds` (default 600). It
 * does the host's part only: creates the content provider, points the preferences at this
 * machine's stand-ins, creates the dashboard, starts and stops the services as Android would when
 * the app asks, keeps the main looper running and, with `-Dstart.screenshot=<file.png>`, saves the
 * screen every 5 seconds. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GoBaristaStart {
    private val services = HashMap<String, ServiceController<out Service>>()

    @Test
    fun run() {
        val app = androidx.test.core.app.ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(AppInstanceProvider::class.java)

        val preferences = AppPreferences.lazySharedPreferences.edit()
        mapOf(
            "pref_webServiceUrl" to "start.webServiceUrl", "pref_mqttBrokerIP" to "start.broker",
            "pref_paymentTerminalIP" to "start.terminal", "pref_serialPort" to "start.serialPort",
            "pref_privetecMachine" to "start.model", "pref_language" to "start.language",
            "pref_deviceextensions_uuid" to "start.deviceId"
        ).forEach { (key, property) -> System.getProperty(property)?.let { preferences.putString(key, it) } }
        preferences.commit()

        val dashboard = Robolectric.buildActivity(PrivetecDashboardActivity::class.java).setup()
        val end = System.currentTimeMillis() + (System.getProperty("start.seconds") ?: "600").toLong() * 1000
        val screenshot = System.getProperty("start.screenshot")?.let { File(it) }
        var nextScreenshot = 0L
        while (System.currentTimeMillis() < end) {
            hostServices(app)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (screenshot != null && System.currentTimeMillis() >= nextScreenshot) {
                save(dashboard.get(), screenshot)
                nextScreenshot = System.currentTimeMillis() + 5000
            }
            Thread.sleep(50)
        }
        screenshot?.let { save(dashboard.get(), it) }
        services.values.forEach { it.destroy() }
    }

    /**
     * Android's part: services the app starts are created and started, those it stops destroyed,
     * and ActivityManager reports those created and not yet destroyed as running.
     */
    @Suppress("UNCHECKED_CAST")
    private fun hostServices(app: Application) {
        val shadow = shadowOf(app)
        var changed = false
        while (true) {
            val stopped = shadow.nextStoppedService ?: break
            services.remove(stopped.component!!.className)?.destroy()
            changed = true
        }
        while (true) {
            val started = shadow.nextStartedService ?: break
            val name = started.component!!.className
            val controller = services.getOrPut(name) {
                Robolectric.buildService(Class.forName(name) as Class<Service>, started).create()
            }
            controller.startCommand(0, 1)
            changed = true
        }
        if (changed) shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(services.keys.map {
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
        })
    }

    private fun save(activity: PrivetecDashboardActivity, file: File) {
        val view = activity.window.decorView
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
