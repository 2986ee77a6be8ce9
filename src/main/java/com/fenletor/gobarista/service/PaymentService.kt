/*
 * Runs a foreground Android service that takes card-terminal sale requests from EventBus, sends
 * each to a payment terminal over Retrofit and stores every attempt in a Room table. onCreate
 * posts a hidden ongoing notification, starts set-up on the IO dispatcher and registers for
 * events, and each Request event launches a coroutine that ends in sale(request). That method
 * picks one of two HTTP clients by payment type, turns the terminal's status into a record status,
 * inserts the record and answers with an Event.Sale.Response. sale and outputSalesReport read
 * lateinit fields that only setUpTerminal and setUpDatabase assign, so those two must run first.
 */
package com.fenletor.gobarista.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import app.barista.async.EftWebService
import app.barista.async.PaymentInitializeCoroutine
import app.barista.async.PaymentMessageEventCoroutine
import app.barista.async.SalesReportOutputCoroutine
import app.core.AppPreferences
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.fenletor.gobarista.R
import app.okhttp.HttpLoggingInterceptor
import app.okhttp.Md5SigningInterceptor
import com.fenletor.gobarista.payment_service.room.SaleRecord
import com.fenletor.gobarista.payment_service.room.SaleRecordDao
import com.fenletor.gobarista.payment_service.room.SaleRecordDatabase
import com.fenletor.gobarista.webservice.adapter.EFTCommandAdapter
import com.fenletor.gobarista.webservice.adapter.EFTStatusAdapter
import com.fenletor.gobarista.webservice.adapter.EFTTypeAdapter
import com.fenletor.gobarista.webservice.adapter.JSONObjectAdapter
import com.fenletor.gobarista.webservice.model.EFTResponse
import com.fenletor.gobarista.webservice.model.EFTSaleRequest
import com.fenletor.gobarista.webservice.model.EFTStatus
import com.fenletor.gobarista.webservice.model.EFTType

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

import org.threeten.bp.LocalDateTime
import java.util.concurrent.TimeUnit

class PaymentService : Service(), CoroutineScope {
    /**
     * Every launch in this class is a child of this one Job, so cancel() in onDestroy stops all of
     * them; a launch with no dispatcher of its own runs on the main thread.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main

    /**
     * Assigned only in setUpTerminal; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var eft: EftWebService
    private lateinit var eftOctopus: EftWebService

    lateinit var saleRecordDao: SaleRecordDao

    val salesReport = SalesReport()

    /**
     * Built in setUpTerminal from the same Moshi as the Retrofit converter, so stored JSON uses
     * the same custom adapters.
     */
    private lateinit var objectMapper: ObjectMapper

    override fun onCreate() {
        super.onCreate()

        val serviceName = PaymentService::class.simpleName
        val channelId: String

        // Notification channels exist only from Android O onward; on older versions
        // NotificationCompat ignores the channel id, so an empty one is enough there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = packageName + "." + serviceName

            // No importance and secret lockscreen visibility keep the required notification as
            // unobtrusive as the system allows.
            val channel = NotificationChannel(channelId, serviceName.toString(), NotificationManager.IMPORTANCE_NONE)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        } else {
            channelId = ""
        }

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(serviceName + " is running")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_CALL)
        }

        // A service started with startForegroundService must call startForeground soon or the
        // system stops the app, so this runs before any slow set-up.
        startForeground(2, builder.build())

        // Set-up runs after onCreate returns, off the main thread, where Room may be used.
        launch(Dispatchers.IO) {
            PaymentInitializeCoroutine(this@PaymentService).invokeSuspend()
        }

        EventBus.getDefault().register(this)
    }

    /**
     * Unregistering stops EventBus from holding and calling this dead instance; cancel() drops any
     * sale still running.
     */
    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        cancel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // If the system kills the process it recreates the service with a null intent, which is
        // harmless because the intent is never read.
        return START_STICKY
    }

    class ObjectMapper(moshi: Moshi) {
        val adapterEFTResponse: JsonAdapter<EFTResponse> = moshi.adapter(EFTResponse::class.java)
        val adapterEFTSaleRequest: JsonAdapter<EFTSaleRequest> = moshi.adapter(EFTSaleRequest::class.java)
    }

    /**
     * POSTING delivers on the poster's thread, so the handler only launches work on IO and returns
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: Event.Sale.Request) {
        launch(Dispatchers.IO) { PaymentMessageEventCoroutine(this@PaymentService, event).invokeSuspend() }
    }

    fun setUpTerminal() {
        val loggingInterceptor = HttpLoggingInterceptor()

        val signingInterceptor = Md5SigningInterceptor()

        val moshiBuilder = Moshi.Builder()
        moshiBuilder.add(EFTCommandAdapter())
        moshiBuilder.add(EFTTypeAdapter())
        moshiBuilder.add(EFTStatusAdapter())
        moshiBuilder.add(JSONObjectAdapter())
        val moshi = moshiBuilder.build()
        val converterFactory = MoshiConverterFactory.create(moshi)

        // Retrofit rejects a base URL that is not http or https, or whose path does not end in a
        // slash, with IllegalArgumentException.
        val url = AppPreferences.getStringWithDefault(
            R.string.pref_paymentTerminalIP_key,
            R.string.pref_paymentTerminalIP_def
        )

        val retrofit = Retrofit.Builder().apply {
            baseUrl(url)
            client(
                OkHttpClient.Builder().apply {
                    connectTimeout(60, TimeUnit.SECONDS)
                    readTimeout(60, TimeUnit.SECONDS)
                    // The logging interceptor is an application interceptor and sees each call
                    // once, while the signing one is a network interceptor and runs again on every
                    // network attempt, such as a redirect.
                    addInterceptor(loggingInterceptor)
                    addNetworkInterceptor(signingInterceptor)
                }.build()
            )
            addConverterFactory(converterFactory)
        }.build()

        eft = retrofit.create(EftWebService::class.java)

        // the octopus terminal gets longer timeouts
        val retrofitOctopus = Retrofit.Builder().apply {
            baseUrl(url)
            client(
                OkHttpClient.Builder().apply {
                    connectTimeout(300, TimeUnit.SECONDS)
                    readTimeout(300, TimeUnit.SECONDS)
                    addInterceptor(loggingInterceptor)
                    addNetworkInterceptor(signingInterceptor)
                }.build()
            )
            addConverterFactory(converterFactory)
        }.build()

        eftOctopus = retrofitOctopus.create(EftWebService::class.java)

        objectMapper = ObjectMapper(moshi)
    }

    /**
     * Reads the terminal's reply as a generic object, prints it back to JSON text and parses that
     * with the Moshi adapter; a JSON null reply makes requireNotNull throw, which the public sale
     * catches.
     */
    private suspend fun sale(type: EFTType, amount: Float, refNo: String): EFTResponse =
        withContext(Dispatchers.IO) {
            val terminal = if (type == EFTType.OCTOPUS) eftOctopus else eft
            val reply = terminal.sendSale(EFTSaleRequest(type, amount, refNo))
            requireNotNull(objectMapper.adapterEFTResponse.fromJson(reply.toString()))
        }

    fun setUpDatabase() {
        saleRecordDao = SaleRecordDatabase.getInstance(this).saleRecordDao
    }

    /**
     * Sends the sale to the terminal and keeps its record; the answer says whether it was paid.
     * There is nothing to sell without a request.
     */
    suspend fun sale(request: Event.Sale.Request?): Event.Sale.Response? {
        if (request == null) return null
        var response: EFTResponse? = null
        var exception: Exception? = null
        try {
            response = sale(request.type, request.amount, request.refNo)
        } catch (e: Exception) {
            exception = e
        }
        // A null response means the call threw, so the mapping is APPROVED to Approved, an
        // exception to Failed, and any other terminal status to Declined.
        val status = when (response?.status) {
            EFTStatus.APPROVED -> SaleRecord.Status.Approved
            null -> SaleRecord.Status.Failed
            else -> SaleRecord.Status.Declined
        }
        // The request is rebuilt only to store it as JSON in the record.
        val saleRequest = EFTSaleRequest(request.type, request.amount, request.refNo)
        // This insert is outside the try, so a database failure propagates to the caller and no
        // response is returned.
        saleRecordDao.insert(
            SaleRecord(
                0, request.id, objectMapper.adapterEFTSaleRequest.toJson(saleRequest),
                response?.let { objectMapper.adapterEFTResponse.toJson(it) }, exception?.toString(),
                status, LocalDateTime.now(), null
            )
        )
        // The flag is true only for Approved, and the remark is the status name, such as
        // "Declined".
        return Event.Sale.Response(request.id, request.refNo, status == SaleRecord.Status.Approved, status.name)
    }

    /** Appends the records not yet reported to a new sales report file. */
    suspend fun outputSalesReport() {
        // With no records no report is written.
        val records = saleRecordDao.getAll()
        if (records.isNotEmpty()) SalesReportOutputCoroutine(this, records).invokeSuspend()
    }

    /** One line of the sales report for each sale record. */
    class SalesReport {
        val formatter = Formatter()

        class Formatter {
            // Six tab-separated fields ending in a newline; a null response or exception becomes
            // an empty string, so a failed sale still yields six columns, e.g.
            // "…\tFailed\t{…}\t\tjava.net.SocketTimeoutException…\n".
            fun format(record: SaleRecord) = listOf(
                record.createdAt, record.orderNo, record.status, record.request,
                record.response.orEmpty(), record.exception.orEmpty()
            ).joinToString("\t", postfix = "\n")
        }
    }

    /**
     * EventBus dispatches by event class, so onMessageEvent receives only Request, not Response.
     */
    sealed class Event {
        sealed class Sale : Event() {
            /** A sale of [amount] for the order [id], referenced by its invoice number [refNo]. */
            data class Request(val id: String, val refNo: String, val amount: Float, val type: EFTType) : Sale()

            /** The sale's result for the order [id]: [cancelled] is true when it was paid. */
            data class Response(val id: String, val invoiceNo: String, val cancelled: Boolean, val remark: String?) : Sale()
        }
    }
}
