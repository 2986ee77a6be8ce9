/*
 * Wraps a Retrofit interface whose suspend methods call the web service and decode JSON with the
 * shared Moshi instance. Most wrapper methods pass straight through, and only order creation
 * translates an HTTP error. The companion keeps the last built client in a volatile field. get
 * reuses that client, while build always makes a new one from the current URL preference and
 * replaces it, so a changed URL takes effect only once build is called again.
 */
package app.webservice

import retrofit2.converter.moshi.MoshiConverterFactory
import app.core.AppPreferences
import app.device.Device
import app.errors.ProductNotFoundException
import app.okhttp.HttpLoggingInterceptor
import com.fenletor.gobarista.R
import com.fenletor.gobarista.model.AppInitResponse
import com.fenletor.gobarista.model.Menu
import com.fenletor.gobarista.model.Order
import com.fenletor.gobarista.model.QueryOrderResponse
import com.fenletor.gobarista.webservice.CreateOrderRequest
import com.fenletor.gobarista.webservice.QueryOrderRequest
import com.fenletor.gobarista.webservice.StatusResponse
import com.fenletor.gobarista.webservice.UpdatePaymentStatusRequest
import com.fenletor.gobarista.webservice.UploadDoProductRequest
import app.order.json.JsonAdapters
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.concurrent.TimeUnit

/**
 * The GoBarista cloud web service, at the preference `pref_webServiceUrl_key`. Every call carries
 * the device id in the `X-Device-Id` header; app init answers status 90 for an unknown device.
 */
class WebServiceClient private constructor(private val api: Api) {

    interface Api {
        @POST("api/app/init")
        suspend fun getAppInit(): AppInitResponse

        @Streaming
        @GET
        suspend fun downloadFile(@Url url: String): ResponseBody

        @POST("api/coffee/list")
        suspend fun getCoffeeList(): Menu

        @POST("api/order/create")
        suspend fun submitCafeOrder(@Body request: CreateOrderRequest): Order

        @POST("api/order/query")
        suspend fun getCafeOrder(@Body request: QueryOrderRequest): QueryOrderResponse

        @POST("api/order/process")
        suspend fun submitCafeOrderProcess(@Body request: UploadDoProductRequest): StatusResponse

        @POST("api/order/payment")
        suspend fun updatePayMethodStatus(@Body request: UpdatePaymentStatusRequest): StatusResponse
    }

    /**
     * Retrofit suspend calls throw HttpException for non-2xx replies; these pass-throughs let it
     * reach the caller unchanged.
     */
    suspend fun getAppInit() = api.getAppInit()

    suspend fun downloadFile(url: String) = api.downloadFile(url)

    suspend fun getCoffeeList() = api.getCoffeeList()

    /** The new order; a product the server does not sell (HTTP 404) raises ProductNotFoundException. */
    suspend fun submitCafeOrder(request: CreateOrderRequest): Order = try {
        api.submitCafeOrder(request)
    } catch (e: HttpException) {
        // Only 404 is translated. ProductNotFoundException is an IOException, so callers catching
        // IOException also catch it, and every other HTTP code is rethrown as it is.
        if (e.code() == 404) throw ProductNotFoundException(request.productKey) else throw e
    }

    suspend fun getCafeOrder(request: QueryOrderRequest) = api.getCafeOrder(request)

    suspend fun submitCafeOrderProcess(request: UploadDoProductRequest) = api.submitCafeOrderProcess(request)

    suspend fun updatePayMethodStatus(request: UpdatePaymentStatusRequest) = api.updatePayMethodStatus(request)

    companion object {
        // Volatile, so a client built on one thread is seen by get on another.
        @Volatile
        private var client: WebServiceClient? = null

        /** Builds the client at the web service URL now in the preferences. */
        fun build(): WebServiceClient {
            // The URL is read only here, at build time.
            val url = AppPreferences.getStringWithDefault(R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_def)
            // OkHttp runs application interceptors in the order added, so the device-id header is
            // already set when the logging interceptor sees the request.
            val http = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("X-Device-Id", Device.getUuid()).build())
                }
                .addInterceptor(HttpLoggingInterceptor())
                .build()
            // Retrofit requires a base URL ending in a slash: a URL ending in /svc becomes /svc/,
            // so api/app/init resolves beneath svc.
            val retrofit = Retrofit.Builder()
                .baseUrl(if (url.endsWith("/")) url else "$url/")
                .client(http)
                .addConverterFactory(MoshiConverterFactory.create(JsonAdapters.moshi))
                .build()
            // The new client replaces any earlier one as it is returned.
            return WebServiceClient(retrofit.create(Api::class.java)).also { client = it }
        }

        /** The client last built, or one built now. */
        fun get(): WebServiceClient = client ?: build()
    }
}
