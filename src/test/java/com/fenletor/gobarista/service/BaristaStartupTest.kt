/*
 * Starts the Barista service under Robolectric against a MockWebServer that serves the init
 * answer, the menu and an APK, and checks what start-up does with each init answer. The dispatcher
 * records every request's path and X-Device-Id header in paths, which the tests poll. Each test
 * assigns appInit before startBarista, because the dispatcher reads it when the request arrives.
 * setUp points the preferences at the server and sets the language to tc before any service is
 * built. tearDown destroys the service and stops the server.
 */
package com.fenletor.gobarista.service

import android.app.Application
import android.os.Environment
import app.barista.async.Resources
import app.device.protocol.DataElement
import app.testing.eventually
import app.testing.hostStartsApp
import app.testing.preferences
import com.orhanobut.logger.LogAdapter
import com.orhanobut.logger.Logger
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.io.File
import java.util.Collections

@RunWith(org.robolectric.RobolectricTestRunner::class)
@Config(application = Application::class)
class BaristaStartupTest {
    private val server = MockWebServer()
    /**
     * Synchronized because the dispatcher appends from MockWebServer's threads while the test
     * thread reads it.
     */
    private val paths: MutableList<String> = Collections.synchronizedList(ArrayList())
    /**
     * Served as the body of /api/app/init at the moment of the request; it is empty until a test
     * sets it.
     */
    private var appInit = ""
    private var barista: ServiceController<Barista>? = null

    private val labels = """{"app.text.startup.title":{"en":"Welcome","tc":"歡迎","sc":"欢迎"}}"""
    /**
     * Two groups: the first holds coffee 1, the second coffees 4 and 5. The first test expects six
     * QR codes from them, keyed "01", "01", "04", "04", "05", "05".
     */
    private val menu = """{"Menu":[
        {"Coffee":[{"CoffeeCode":1,"CoffeeName":{"en":"Espresso","tc":"濃縮","sc":"浓缩"},"Description":"Double"}]},
        {"Coffee":[{"CoffeeCode":4,"CoffeeName":{"en":"Latte","tc":"拿鐵","sc":"拿铁"},"Description":"Milk"},
                   {"CoffeeCode":5,"CoffeeName":{"en":"Water","tc":"熱水","sc":"热水"},"Description":"Hot"}]}]}"""

    @Before
    fun setUp() {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // A request without the header is recorded ending in " null", since the string
                // template prints a null header that way; the first test asserts that no entry
                // ends so.
                paths.add("${request.path} ${request.getHeader("X-Device-Id")}")
                return when (request.path) {
                    "/api/app/init" -> MockResponse().setBody(appInit)
                    "/api/coffee/list" -> MockResponse().setBody(menu)
                    "/apk/1030200.apk" -> MockResponse().setBody(Buffer().write(ByteArray(2048) { it.toByte() }))
                    else -> MockResponse().setResponseCode(404)
                }
            }
        })
        server.start()
        hostStartsApp()
        // commit writes synchronously, so the URL, broker and language are in place before a test
        // builds the service.
        preferences().edit()
            .putString("pref_webServiceUrl", server.url("/").toString())
            .putString("pref_mqttBrokerIP", "tcp://127.0.0.1:1")
            .putString("pref_language", "tc")
            .commit()
    }

    @After
    fun tearDown() {
        // Null when a test failed before startBarista.
        barista?.destroy()
        server.shutdown()
    }

    private fun startBarista() {
        // create() runs only onCreate; start-up proceeds from there.
        barista = Robolectric.buildService(Barista::class.java).create()
    }

    @Test
    fun `start-up loads the labels in the preferred language and the menu of both displays`() {
        // Unlike the third test, the version here is 1030100 and AppPath is not a URL.
        appInit = """{"Status":0,"Message":"OK","Label":$labels,"DeviceVersion":{"AppVersion":1030100,"AppPath":"x"}}"""
        startBarista()

        eventually { paths.any { it.startsWith("/api/coffee/list") } }
        eventually { Resources.labels.getLabel("app.text.startup.title") == "歡迎" }
        // runCatching lets the poll keep going while buildMenu still throws, before the menu has
        // arrived.
        eventually { runCatching { Resources.elements.buildMenu() }.getOrNull()?.size == 6 }
        val menu = Resources.elements.buildMenu().map { it as DataElement.QRCode }
        assertEquals(listOf("01", "01", "04", "04", "05", "05"), menu.map { it.productKey })
        // Each coffee gives two codes in a row, the first a size of 146 or 147 and the second 170
        // or 171.
        assertEquals(listOf(146, 170, 147, 171, 147, 171), menu.map { it.size })
        // Every request, the menu request included, carried the X-Device-Id header.
        assertTrue(paths.all { !it.endsWith(" null") })
    }

    @Test
    fun `an unknown device (code 90) stops start-up before the menu`() {
        appInit = """{"Status":90,"Message":"invalid device"}"""
        startBarista()

        eventually { paths.any { it.startsWith("/api/app/init") } }
        // Gives start-up a fixed 1.5 s in which it could request the menu, so that the absence
        // checked next means something.
        Thread.sleep(1500)
        assertFalse(paths.any { it.startsWith("/api/coffee/list") })
    }

    @Test
    fun `a newer version is downloaded to the apks folder and its install attempted`() {
        val logs: MutableList<String> = Collections.synchronizedList(ArrayList())
        // The adapter records every message at every priority, so the install outcome can be
        // matched by text.
        Logger.addLogAdapter(object : LogAdapter {
            override fun isLoggable(priority: Int, tag: String?) = true
            override fun log(priority: Int, tag: String?, message: String) { logs.add(message) }
        })
        // A full URL on the mock server, so the dispatcher serves the 2048-byte body for it.
        val apk = server.url("/apk/1030200.apk")
        appInit = """{"Status":0,"Message":"OK","Label":$labels,"DeviceVersion":{"AppVersion":1030200,"AppPath":"$apk"}}"""
        startBarista()

        // The download is expected under external storage at GoBarista/apks, named by the version.
        val file = File(Environment.getExternalStorageDirectory(), "GoBarista/apks/1030200.apk")
        eventually { logs.any { it.contains("Install ") } }
        assertEquals(2048L, file.length())
        // Either outcome is accepted; the test only needs the install to be attempted after a
        // complete download.
        assertTrue(logs.any { it.contains("Install failed") || it.contains("Install succeeded") })
    }
}
