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

import com.common.preference.SP
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.fenletor.gobarista.R
import com.fenletor.gobarista.interceptor.DebugInterceptor
import com.fenletor.gobarista.interceptor.LoggingInterceptor
import com.fenletor.gobarista.webservice.adapter.EFTCommandAdapter
import com.fenletor.gobarista.webservice.adapter.EFTStatusAdapter
import com.fenletor.gobarista.webservice.adapter.EFTTypeAdapter
import com.fenletor.gobarista.webservice.adapter.JSONObjectAdapter
import com.fenletor.gobarista.webservice.model.EFTResponse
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

import java.util.concurrent.TimeUnit

class PaymentService : Service(), CoroutineScope {
    /**
     * The shared Job lets one cancel() in onDestroy end every coroutine this service started.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Main

    private lateinit var eft: EFT
    private lateinit var eftOctopus: EFT

    private lateinit var objectMapper: ObjectMapper

    override fun onCreate() {
        super.onCreate()

        // For example, the channel id becomes "<packageName>.PaymentService".
        val nm_DESC = PaymentService::class.simpleName
        val NC_ID: String

        // Channels exist only from Android O; older versions ignore the channel id, so an empty
        // one is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NC_ID = packageName + "." + nm_DESC

            // IMPORTANCE_NONE with no lights, vibration or lockscreen display keeps the ongoing
            // notification silent.
            val nc = NotificationChannel(NC_ID, nm_DESC.toString(), NotificationManager.IMPORTANCE_NONE)
            nc.enableLights(false)
            nc.enableVibration(false)
            nc.lockscreenVisibility = Notification.VISIBILITY_SECRET

            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(nc)
        } else {
            NC_ID = ""
        }

        val builder = NotificationCompat.Builder(this, NC_ID)
        builder.setOngoing(true)
            .setPriority(-2)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentTitle(nm_DESC + " is running")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_CALL)
        }

        // The notification id must be nonzero for startForeground.
        startForeground(2, builder.build())

        // Dispatchers.Main posts this block, so initialize runs after onCreate returns.
        launch(Dispatchers.Main) {
            initialize()
        }

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        stopForeground(true)
        super.onDestroy()
        // Unregistering stops EventBus from holding the destroyed service.
        EventBus.getDefault().unregister(this)
        cancel()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // After the process is killed the system recreates the service with a null intent, which
        // this method ignores.
        return START_STICKY
    }

    /**
     * Built from the same Moshi as Retrofit, so the custom adapters also apply here.
     */
    class ObjectMapper(moshi: Moshi) {
        val adapterEFTResponse: JsonAdapter<EFTResponse> = moshi.adapter(EFTResponse::class.java)
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: Event.Sale.Request) {
        // POSTING runs this on the poster's thread; launch moves the sale into this service's
        // scope so onDestroy's cancel() also stops it.
        launch { sale(event.type, event.amount, event.refNo) }
    }

    private fun initialize() {
        val loggingInterceptor = LoggingInterceptor()

        val chuckInterceptor = DebugInterceptor()

        val moshiBuilder = Moshi.Builder()
        moshiBuilder.add(EFTCommandAdapter())
        moshiBuilder.add(EFTTypeAdapter())
        moshiBuilder.add(EFTStatusAdapter())
        moshiBuilder.add(JSONObjectAdapter())
        val moshi = moshiBuilder.build()
        val converterFactory = MoshiConverterFactory.create(moshi)

        // The terminal address is read once per service creation. Retrofit requires the base URL
        // to end in '/'.
        val url = SP.pref.getString(
            R.string.pref_paymentTerminalIP_key,
            R.string.pref_paymentTerminalIP_def
        )

        val retrofit = Retrofit.Builder().apply {
            baseUrl(url)
            client(
                OkHttpClient.Builder().apply {
                    connectTimeout(60, TimeUnit.SECONDS)
                    readTimeout(60, TimeUnit.SECONDS)
                    addInterceptor(loggingInterceptor)
                    addNetworkInterceptor(chuckInterceptor)
                }.build()
            )
            addConverterFactory(converterFactory)
        }.build()

        eft = retrofit.create(EFT::class.java)

        // the octopus terminal gets longer timeouts
        val retrofitOctopus = Retrofit.Builder().apply {
            baseUrl(url)
            client(
                OkHttpClient.Builder().apply {
                    // Five times the 60 seconds of the regular client.
                    connectTimeout(300, TimeUnit.SECONDS)
                    readTimeout(300, TimeUnit.SECONDS)
                    addInterceptor(loggingInterceptor)
                    addNetworkInterceptor(chuckInterceptor)
                }.build()
            )
            addConverterFactory(converterFactory)
        }.build()

        eftOctopus = retrofitOctopus.create(EFT::class.java)

        objectMapper = ObjectMapper(moshi)
    }

    private suspend fun sale(type: EFTType, amount: Float, refNo: String) {
        withContext(Dispatchers.IO) {
        }
    }
}
