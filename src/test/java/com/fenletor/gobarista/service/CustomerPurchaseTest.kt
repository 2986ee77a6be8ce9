/*
 * Drives a whole purchase with PaymentService and Barista running together under Robolectric. A
 * MockCloud stands in for the web service, a FakeMachine on a serial path for the machine, and a
 * MockWebServer for the payment terminal. The machine's answers map gives its reply for each
 * telegram code; the tests change these replies to simulate a key press and a finished product.
 * They then check the telegrams the app sent, the cloud requests and the terminal requests.
 * order() brings each test to the receipt page.
 */
package com.fenletor.gobarista.service

import android.app.Application
import app.testing.FakeMachine
import app.testing.MockCloud
import app.testing.eventually
import app.testing.hostStartsApp
import app.testing.preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** A customer buys a product on the machine: Barista, PaymentService and the machine together. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomerPurchaseTest {
    private val cloud = MockCloud()
    private val machine = FakeMachine("/dev/ttyS252")
    private val terminal = MockWebServer()
    private val services = ArrayList<ServiceController<*>>()

    /**
     * Builds a 38-character status: two flag characters, a fixed middle and twelve key characters.
     * For example, keys "010000000000" puts product 01 in the first key slot, which order() uses
     * as a choice on the left display.
     */
    private fun status(flags: String = "00", keys: String = "000000000000") = flags + "0101111121" + "0000000000" + "0000" + keys

    @Before
    fun setUp() {
        machine.answers["01"] = status()
        machine.answers["14"] = "0300"                      // product parameters: coffee
        terminal.start()
        hostStartsApp()
        preferences().edit()
            .putString("pref_webServiceUrl", cloud.url())
            .putString("pref_paymentTerminalIP", terminal.url("/").toString())
            .putString("pref_mqttBrokerIP", "tcp://127.0.0.1:1883")
            .putString("pref_serialPort", machine.appSide.path)
            .putString("pref_privetecMachine", "e4")
            .commit()
        // PaymentService is created before Barista; both stay in services so tearDown destroys
        // each one.
        services.add(Robolectric.buildService(PaymentService::class.java).create())
        services.add(Robolectric.buildService(Barista::class.java).create())
        // Set-up is done only once the machine has received a 01 telegram.
        eventually(40) { machine.receivedWith("01").isNotEmpty() }
    }

    @After
    fun tearDown() {
        services.forEach { it.destroy() }
        terminal.shutdown()
        machine.close()
        cloud.close()
    }

    /** The customer chooses product 01 on the left display and the receipt page comes. */
    private fun order() {
        // The new status answer is what the app sees on its next 01 poll, as a press of product
        // 01.
        machine.answers["01"] = status(keys = "010000000000")
        eventually(30) { cloud.requested("/api/order/create").isNotEmpty() }
        // The left display and product 01 are expected to map to Menu 0 and DeviceCoffeeCode 1.
        assertEquals("""/api/order/create {"Menu":0,"DeviceCoffeeCode":1}""", cloud.requests.first { it.startsWith("/api/order/create") })
        eventually(20) { machine.receivedWith("18").any { it.second.getData().contains("6F63746F707573") } }  // ico_octopus
    }

    @Test
    fun `paid by Octopus, the product is made, its dump uploaded and the display waits again`() {
        // One approved terminal answer is queued; the cancel test queues none and expects the
        // terminal never to be called.
        terminal.enqueue(MockResponse().setBody("""{"STATUS":"00"}"""))
        order()

        machine.press(0, 1)                                  // the Octopus button
        // The product is made only after the payment, with telegram 13 carrying product 01.
        val (_, made) = machine.awaitTelegram("13", 30)
        assertEquals("01", made.getData())
        // takeRequest blocks until the terminal has been called; the invoice INV01 must reach it
        // as ECRREF.
        assertTrue(terminal.takeRequest().body.readUtf8().contains("\"ECRREF\":\"INV01\""))
        eventually(20) { cloud.requested("/api/order/payment").isNotEmpty() }
        // Exactly one payment upload is allowed, and it must carry the cloud's order code GB0001
        // and the terminal invoice.
        assertTrue(cloud.requested("/api/order/payment").single().contains(""""OrderCode":"GB0001","PayMethodInvoiceNo":"INV01","Process":true"""))

        // the machine made it: the key is released and the product dump is ready
        machine.answers["10"] = "0011000C07EA0005000A000E0001000200030004" + "00" + "00A0009E00180028005D" + "030001010000" + "0000".repeat(15)
        // Flags 02 with every key slot cleared.
        machine.answers["01"] = status(flags = "02")
        eventually(30) { cloud.requested("/api/order/process").isNotEmpty() }
        val upload = cloud.requested("/api/order/process").single()
        // The dump's key appears with escaped quotes, so the dump is expected as a JSON string
        // inside the upload.
        assertTrue(upload, upload.contains(""""OrderCode":"GB0001","Process":true""") && upload.contains("\\\"key\\\":\\\"01\\\""))
        val shown = machine.receivedWith("18").size
        eventually(20) { machine.receivedWith("18").size > shown }  // result page, then dismissed
        // No 0B telegram carries 0001 at characters 12 to 16, which is the telegram the cancel
        // test expects as the stop.
        assertTrue(machine.receivedWith("0B").none { it.second.getValue().substring(12, 16) == "0001" })
    }

    @Test
    fun `cancelled on the receipt page, the product is stopped and no sale is made`() {
        order()

        machine.press(0, 99)                                 // Cancel
        // The stop is recognised as a 0B telegram with 0001 at characters 12 to 16 of its value.
        eventually(30) { machine.receivedWith("0B").any { it.second.getValue().substring(12, 16) == "0001" } }
        // After a cancel there is no make telegram, no terminal request and no process upload.
        assertTrue(machine.receivedWith("13").isEmpty())
        assertEquals(0, terminal.requestCount)
        assertTrue(cloud.requested("/api/order/process").isEmpty())
    }
}
