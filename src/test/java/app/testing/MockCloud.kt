/*
 * Serves canned JSON for the app's cloud calls from a MockWebServer started in init. The
 * dispatcher records each request before it picks a response by exact path, so every call is
 * logged, even those answered 404. Orders always come back as GB0001 for 28.0 with all four pay
 * methods, and the query answer follows paid at the time of the request. requested(path) reads the
 * log back for one path.
 */
package app.testing

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.Closeable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cloud web service for tests: app init with labels, a menu of product 01 (left) and 04
 * (right), orders of 28.00 with all four payments, and queries answering [paid]. It records each
 * request as "path body".
 */
class MockCloud : Closeable {
    /**
     * Started in init, so url() is valid as soon as the object exists.
     */
    val server = MockWebServer()
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Volatile, because the server's thread reads it while the test sets it: false answers
     * PaidStatus 0, true answers 1, which lets a test turn a pending order into a paid one between
     * two queries.
     */
    @Volatile var paid = false

    private val names = """{"en":"Espresso","tc":"濃縮咖啡","sc":"浓缩咖啡"}"""
    private val order = """{"OrderCode":"GB0001","OrderDate":"2026-12-17","OrderTime":"10:00:00","OrderAmount":28.0,
        "Coffee":{"CoffeeCode":1,"CoffeeName":$names,"Description":"Double"},
        "PayMethod":[{"PayMethodCode":"octopus","PayMethodInvoiceNo":"INV01","PayMethodName":$names,"PaymentQR":""},
                     {"PayMethodCode":"credit_card","PayMethodInvoiceNo":"INV02","PayMethodName":$names,"PaymentQR":""},
                     {"PayMethodCode":"ALI","PayMethodInvoiceNo":"INV03","PayMethodName":$names,"PaymentQR":"http://qr/ALI"},
                     {"PayMethodCode":"WX","PayMethodInvoiceNo":"INV04","PayMethodName":$names,"PaymentQR":"http://qr/WX"}]}"""

    init {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The body is read here, once, before the response is chosen.
                requests.add("${request.path} ${request.body.readUtf8()}")
                // RecordedRequest.path includes any query string, so /api/order/query?x=1 would
                // fall through to the 404 branch.
                return when (request.path) {
                    "/api/app/init" -> MockResponse().setBody(
                        """{"Status":0,"Message":"OK","Label":{"app.text.startup.title":$names},
                        "DeviceVersion":{"AppVersion":1030100,"AppPath":""}}"""
                    )
                    "/api/coffee/list" -> MockResponse().setBody(
                        """{"Menu":[{"Coffee":[{"CoffeeCode":1,"CoffeeName":$names,"Description":"Double"}]},
                        {"Coffee":[{"CoffeeCode":4,"CoffeeName":$names,"Description":"Latte"}]}]}"""
                    )
                    "/api/order/create" -> MockResponse().setBody(order)
                    "/api/order/query" -> MockResponse().setBody(
                        """{"Status":0,"Message":"OK","Order":{"PaidStatus":${if (paid) 1 else 0}}}"""
                    )
                    "/api/order/process", "/api/order/payment" -> MockResponse().setBody("""{"Status":0,"Message":"OK"}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        })
        server.start()
    }

    /**
     * The base URL with its trailing slash, the form a test can put into the web service URL
     * preference.
     */
    fun url() = server.url("/").toString()

    /**
     * The space after the path is what keeps /api/order from matching /api/order/create.
     */
    fun requested(path: String) = requests.filter { it.startsWith("$path ") }

    override fun close() = server.shutdown()
}
