/*
 * Runs PaymentService under Robolectric with a MockWebServer as the payment terminal. The test
 * talks to the service only through the default EventBus: it posts Sale.Request events and
 * collects Sale.Response events in its own subscriber. Stored sales are read through
 * saleRecordDao, and reports from SalesReport under external storage. start() destroys any earlier
 * service and builds a fresh one, so a test can check what a restart writes.
 */
package com.fenletor.gobarista.service

import android.app.Application
import android.os.Environment
import app.security.Md5Hash
import app.testing.eventually
import app.testing.hostStartsApp
import app.testing.offMain
import app.testing.preferences
import com.fenletor.gobarista.payment_service.room.SaleRecord
import com.fenletor.gobarista.webservice.model.EFTType
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.io.File
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PaymentServiceTest {
    private val terminal = MockWebServer()
    /**
     * Synchronized because responses may be posted from the service's threads while the test
     * thread polls.
     */
    private val responses: MutableList<PaymentService.Event.Sale.Response> = Collections.synchronizedList(ArrayList())
    private var service: ServiceController<PaymentService>? = null

    @Subscribe
    fun onMessageEvent(event: PaymentService.Event.Sale.Response) {
        responses.add(event)
    }

    @Before
    fun setUp() {
        terminal.start()
        hostStartsApp()
        preferences().edit().putString("pref_paymentTerminalIP", terminal.url("/").toString()).commit()
        // Registers the @Subscribe method above; tearDown unregisters it first, so later posts do
        // not reach a finished test.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        service?.destroy()
        terminal.shutdown()
    }

    private fun start(): PaymentService {
        service?.destroy()
        val started = Robolectric.buildService(PaymentService::class.java).create()
        service = started
        val payment = started.get()
        // set up (database, then terminal), with the records not yet reported written to a report
        val terminalClients = PaymentService::class.java.getDeclaredField("objectMapper").apply { isAccessible = true }
        eventually { terminalClients.get(payment) != null && offMain { payment.saleRecordDao.getAll() }.isEmpty() }
        return payment
    }

    private fun sell(order: String, amount: Float): PaymentService.Event.Sale.Response {
        // The invoice is "INV-" plus the order, and the response is found by an id equal to the
        // order.
        EventBus.getDefault().post(PaymentService.Event.Sale.Request(order, "INV-$order", amount, EFTType.OCTOPUS))
        eventually { responses.any { it.id == order } }
        return responses.first { it.id == order }
    }

    /**
     * Gives an empty list when the folder does not exist; otherwise the files are sorted by path.
     */
    private fun reports() = File(Environment.getExternalStorageDirectory(), "SalesReport").listFiles()?.sorted().orEmpty()

    @Test
    fun `an approved sale is signed, stored and answered, and the next start reports it once`() {
        val payment = start()
        terminal.enqueue(MockResponse().setBody("""{"STATUS":"00"}"""))

        val response = sell("GB0001", 28f)

        // An approved sale answers with cancelled true; the declined and failed sales below answer
        // false.
        assertTrue(response.cancelled)
        assertEquals("INV-GB0001", response.invoiceNo)
        val request = terminal.takeRequest()
        val body = request.body.readUtf8()
        // The X-MD5 header must equal Md5Hash of the upper-cased body.
        assertEquals(Md5Hash.hash(body.uppercase()), request.getHeader("X-MD5"))
        assertTrue(body, body.contains("\"TYPE\":\"OCTOPUS\"") && body.contains("\"ECRREF\":\"INV-GB0001\"") && body.contains("\"CMD\":\"SALE\""))
        val record = offMain { payment.saleRecordDao.getAll() }.single()
        assertEquals(SaleRecord.Status.Approved, record.status)
        assertEquals("GB0001", record.orderNo)

        // The second start writes the stored sale into a report named by digits and ".text"; the
        // third leaves every report unchanged, so the sale is reported once.
        start()
        val report = reports().single { it.readText().contains("GB0001") }
        assertTrue(report.name.matches(Regex("\\d+\\.text")))
        val reported = reports().associateWith { it.readText() }
        start()
        assertEquals(reported, reports().associateWith { it.readText() })
    }

    @Test
    fun `a declined sale and a failed one are stored as such and answered unpaid`() {
        val payment = start()
        // Answers are taken in order: the first sale is declined with STATUS 01 and the second
        // gets HTTP 500.
        terminal.enqueue(MockResponse().setBody("""{"STATUS":"01"}"""))
        terminal.enqueue(MockResponse().setResponseCode(500))

        assertFalse(sell("GB0002", 900f).cancelled)
        assertFalse(sell("GB0003", 28f).cancelled)

        val records = offMain { payment.saleRecordDao.getAll() }.associateBy { it.orderNo }
        assertEquals(SaleRecord.Status.Declined, records.getValue("GB0002").status)
        assertEquals(SaleRecord.Status.Failed, records.getValue("GB0003").status)
        // The failed record keeps the error text, which includes the 500 status.
        assertTrue(records.getValue("GB0003").exception!!.contains("500"))
    }
}
