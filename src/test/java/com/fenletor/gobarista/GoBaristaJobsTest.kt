/*
 * Tests GoBarista's application-level jobs under Robolectric: the service shortcuts posted on the
 * EventBus, the daily restart scheduled through AlarmManager, the reboot that arrives as an MQTT
 * message, and the uncaught-exception handler. setUp creates the content provider before each test
 * as Android would. stopped() and started() drain the shadow application's queues of service
 * intents, so each call returns only what happened since the previous one. tearDown unregisters
 * goBarista only when a test registered it.
 */
package com.fenletor.gobarista

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.os.Environment
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import app.device.Device
import app.testing.eventually
import app.testing.hostStartsApp
import app.testing.preferences
import app.mqtt.Mqtt
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.service.Barista
import com.fenletor.gobarista.service.PaymentService
import com.kevincheng.papercupphone.BribeRoPhone
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import com.stericson.RootTools.internal.RootToolsInternalMethods
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.util.Calendar
import java.util.Collections

/** The application-level jobs: services restart and stop, scheduled restart, reboot, crash report. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GoBaristaJobsTest {
    /**
     * Read each time through ApplicationProvider, so it is always the current test's application.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val goBarista = GoBarista()

    @Before
    fun setUp() {
        hostStartsApp()
    }

    @After
    fun tearDown() {
        if (EventBus.getDefault().isRegistered(goBarista)) EventBus.getDefault().unregister(goBarista)
    }

    /**
     * generateSequence stops at the first null, that is, when the queue is empty.
     */
    private fun stopped() = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toList()
    private fun started() = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    @Test
    fun `the restart shortcut stops both running services and starts them again, the stop shortcut stops them`() {
        // what GoBarista.onCreate registers behind its signature check
        EventBus.getDefault().register(goBarista)
        // Android's part: ActivityManager reports both services as running
        val both = listOf(Barista::class.java.name, PaymentService::class.java.name)
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(both.map {
            ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) }
        })

        // Asserted right after post with no waiting, so the test needs the handler to run on the
        // posting thread.
        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.RestartService)
        assertEquals(both, stopped())
        // Both lists are in the same order, Barista before PaymentService.
        assertEquals(both, started())

        EventBus.getDefault().post(PrivetecDashboardActivity.Event.ShortCut.StopService)
        assertEquals(both, stopped())
        // After StopService the services are stopped and none is started again.
        assertEquals(emptyList<String>(), started())
    }

    @Test
    fun `the daily restart is scheduled at its time and, when due, restarts the app`() {
        // One minute ahead, so the time is in the future and still today, for example 10:41 at
        // 10:40:37.
        val due = Calendar.getInstance().apply { add(Calendar.MINUTE, 1) }
        preferences().edit()
            .putBoolean("pref_enableScheduleRestart", true)
            .putString("pref_scheduleRestartTime", "%02d:%02d".format(due[Calendar.HOUR_OF_DAY], due[Calendar.MINUTE]))
            .commit()
        val barista = Robolectric.buildService(Barista::class.java).get()

        // This is the call the test expects to schedule the restart alarm.
        barista.continueInitialization()

        val alarms = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarm = shadowOf(alarms).nextScheduledAlarm!!
        // Seconds are zeroed but milliseconds are not, so both sides are divided by 1000: at
        // 10:40:37.250 the alarm must fall in 10:41:00.
        assertEquals(due.apply { set(Calendar.SECOND, 0) }.timeInMillis / 1000, alarm.triggerAtTime / 1000)
        // Firing the alarm's PendingIntent stands for the alarm going off.
        alarm.operation!!.send()
        eventually { ShadowProcess.wasKilled(Process.myPid()) }
        // After the kill, one of the scheduled alarms must be a PendingIntent whose intent opens
        // the dashboard.
        val relaunch = shadowOf(alarms).scheduledAlarms.map { shadowOf(it.operation).savedIntent.component?.className }
        assertTrue(relaunch.toString(), PrivetecDashboardActivity::class.java.name in relaunch)
    }

    @Test
    fun `an MQTT reboot goes through the root check`() {
        // Device is initialised first because its UUID forms the reboot topic.
        Device.init(app)
        val id = Device.getUuid()
        // Only read, so that Mqtt's shared instance exists before the message is posted.
        Mqtt.shared
        // Cleared so that kills recorded by earlier tests cannot satisfy the check below.
        RootToolsInternalMethods.killed.clear()

        EventBus.getDefault().post(BribeRoPhone.Event.IncomingMessage("goBarista/devices/$id/reboot", ""))

        // Which outcome is expected depends on whether su is found where the test runs.
        if (Device.isSuAvailable()) {
            eventually { RootToolsInternalMethods.killed == listOf("zygote") }
        } else {
            eventually { ShadowProcess.wasKilled(Process.myPid()) }
        }
    }

    @Test
    fun `an uncaught exception is logged as a crash, reported and handed on to the handler before`() {
        val logs: MutableList<String> = Collections.synchronizedList(ArrayList())
        // An adapter that records every message, so the crash log can be checked.
        Logger.addLogAdapter(object : LogAdapter {
            override fun isLoggable(priority: Int, tag: String?) = true
            override fun log(priority: Int, tag: String?, message: String) { logs.add(message) }
        })
        // Android's own handler, which ends the process, is there before the application
        val handedOn: MutableList<Throwable> = ArrayList()
        val host = Thread.getDefaultUncaughtExceptionHandler()
        // The GoBarista is built only after this, so the handler it hands on to is the recording
        // one.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        val crash = IllegalStateException("boom")

        try {
            GoBarista().uncaughtException(Thread.currentThread(), crash)
        } finally {
            // The host's handler is restored even if the call throws, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(host)
        }

        assertTrue(logs.any { it.startsWith("CRASH LOG") && it.contains("boom") })
        val report = File(Environment.getExternalStorageDirectory(), "GoBarista/crash.log")
        // The report is read from external storage and must end with the line crash.
        assertTrue(report.readText().endsWith("crash\n"))
        // The same exception is handed on, once.
        assertEquals(listOf(crash), handedOn)
    }
}
