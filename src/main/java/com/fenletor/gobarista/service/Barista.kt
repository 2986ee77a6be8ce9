package com.fenletor.gobarista.service

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.IBinder
import android.os.SystemClock
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import app.core.AppInstance
import app.core.AppPreferences
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.R
import app.device.protocol.DataElement
import com.fenletor.gobarista.privetec.core.ProductDump
import app.privetec.machine.Display
import app.privetec.machine.PrivetecMachine
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineStatusViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import com.fenletor.gobarista.model.Order
import app.order.json.OrderWrapper
import com.fenletor.gobarista.model.SuCommand
import app.mqtt.Mqtt
import app.webservice.WebServiceClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Collections
import java.util.EnumMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class Barista : Service(), CoroutineScope, PrivetecMachine.Listener {
   private lateinit var brain: ExecutorCoroutineDispatcher
   private lateinit var machine: PrivetecMachine
   private val orders: MutableMap<Display.Position, OrderWrapper> =
      Collections.synchronizedMap(EnumMap<Display.Position, OrderWrapper>(Display.Position::class.java))
   override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob() + Authentication()
   class Authentication : AbstractCoroutineContextElement(Key) {
      val id = SystemClock.elapsedRealtime()
      companion object Key : CoroutineContext.Key<Authentication>
      override fun toString() = "id@${this.id}"
   }
   override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
      return START_STICKY
   }

   override fun onBind(intent: Intent?): IBinder? {
      return null
   }
   override fun onCreate() {
      super.onCreate()
      launch(Dispatchers.IO) {
         InitializeSuspendLambda(this@Barista)
      }
      EventBus.getDefault().register(this)
      val name = Barista::class.simpleName
      val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         val id = "${packageName}.$name"
         val channel = NotificationChannel(id, "$name", NotificationManager.IMPORTANCE_NONE)
         channel.enableLights(false)
         channel.enableVibration(false)
         channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
         val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
         manager.createNotificationChannel(channel)
         id
      } else ""
      val builder = NotificationCompat.Builder(this, id)
      builder.setOngoing(true)
      builder.setPriority(NotificationCompat.PRIORITY_HIGH)
      builder.setSmallIcon(R.drawable.ico_go_barista)
      builder.setContentTitle("$name is running")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         builder.setCategory(NotificationCompat.CATEGORY_CALL)
      startForeground(1, builder.build())
   }
   override fun onDestroy() {
      stopForeground(true)
      super.onDestroy()
      EventBus.getDefault().unregister(this)
      if (this::machine.isInitialized) {
         this.machine.connection.close()
         this.machine.inputHandler.removeCallbacksAndMessages(null)
         this.machine.inputThread.interrupt()
         this.machine.inputThread.quit()
         this.machine.outputHandler.removeCallbacksAndMessages(null)
         this.machine.outputThread.interrupt()
         this.machine.outputThread.quit()
         uploadMachineStatus(true)
      }
      cancel()
      Logger.t("BARISTA").d("service destroyed")
   }
   private suspend fun initApplication(): Boolean {
      var showUpdate = false
      WebServiceClient.getBuilder().build2()
      Mqtt.get().start()
      val init = WebServiceClient.get().getAppInit()
      when (init.apiCode) {
         0 -> {
            val (code, url) = requireNotNull(init.versionData)
            // 1030100 is the version code of this build
            showUpdate = code <= 1030100
            when {
               code <= 1030100 -> {
                  val dir = File(File(Environment.getExternalStorageDirectory(), AppInstance.instance.getString(R.string.app_name)), AppInstance.instance.getString(R.string.directory_apks))
                  dir.deleteRecursively()
               }
               else -> {
                  Logger.c("found new version@${code}")
                  val body = WebServiceClient.get().downloadFile(url)
                  Logger.c("write version@${code} to disk")
                  val stream = body.byteStream()
                  val dir = File(File(Environment.getExternalStorageDirectory(), AppInstance.instance.getString(R.string.app_name)), AppInstance.instance.getString(R.string.directory_apks))
                  val fileName = "$code.apk"
                  val apk: File? = try {
                     if (!dir.exists()) dir.mkdirs()
                     val file = File(dir, fileName)
                     var output: FileOutputStream? = null
                     try {
                        val buffer = ByteArray(4096)
                        output = FileOutputStream(file)
                        while (true) {
                           val read = stream.read(buffer)
                           if (read == -1) break
                           output.write(buffer, 0, read)
                        }
                        output.flush()
                        file
                     } catch (e: IOException) {
                        null
                     } finally {
                        stream.close()
                        output?.close()
                     }
                  } catch (e: IOException) {
                     null
                  }
                  Logger.c("installing version@${code} now")
                  AppInstance.installApk(requireNotNull(apk))
               }
            }
         }
         90 -> {
            Logger.d("invalid device")
            return showUpdate
         }
         else -> return showUpdate
      }

      /**
       * load language and scale preferences from shared preference
       * - language preference
       * - text size preference
       * - label size preference
       */
      Resources.get().apply {
         val language = AppPreferences.getString(R.string.pref_language_key, R.string.pref_language_def)
         this.language.set(Resources.Language.fromCode(language))

         run {
            val multiplier = AppPreferences.get().getInt(
               this@Barista.applicationContext.getString(R.string.pref_textSize_multiplier_key),
               this@Barista.applicationContext.getString(R.string.pref_textSize_multiplier_def).toInt())
            this.layoutScale.set(multiplier * 0.01)
         }
         run {
            val multiplier = AppPreferences.get().getInt(
               this@Barista.applicationContext.getString(R.string.pref_labelSize_multiplier_key),
               this@Barista.applicationContext.getString(R.string.pref_labelSize_multiplier_def).toInt())
            this.fontScale.set(multiplier * 0.01)
         }
      }
      Resources.getLabels().let { labels ->
         AppPreferences.getString(R.string.pref_language_key, R.string.pref_language_def).let {
            labels.language.set(Resources.Language.fromCode(it))
         }
         labels.loadLabels(requireNotNull(init.texts))
      }

      WebServiceClient.get().getCoffeeList().apply {
         Resources.get().setMenu(this)
      }
      return showUpdate
   }
   override fun getBlockedScreenModeImage(): DataElement.Image = DataElement.Image(Resources.getImages().blockedScreenMode)
   override fun getMenu(): Array<DataElement> {
      return Resources.get().buildMenu()
   }

   override fun getWelcomeScreenElements(): Array<DataElement>? {
      return Resources.get().startupPage()
   }
   override fun onStatusChanged() {
      uploadMachineStatus()
   }
   override fun onProductOrdered(productKey: String, display: Display.Position) {
      Logger.c("ordered product@$productKey in display@$display")
      launch(brain) {
         ProductOrderCoroutine(this@Barista, productKey, display)
      }
   }
   override fun onTelegramReceived(telegram: String) {
      launch {
         TelegramReceivedJob(telegram)
      }
   }
   override fun onTelegramSent(telegram: String) {
      launch {
         TelegramSentJob(telegram)
      }
   }
   override fun onButtonPressed(id: Int, display: Display.Position) {
      Logger.a("pressed button@$id in display@$display")
      if (id == Resources.Button2.Cancel.id) {
         this.orders[display]?.let {
            it.cancelledByUser = true
            if (it.running) it.done.countDown() else it.ready.countDown()
         }
         return
      }
      Resources.Payment2.fromId(id)?.let { payment ->
         this.orders[display]?.let {
            it.result.set(payment)
            it.running = true
            it.ready.countDown()
         }
      }
   }
   private fun uploadDoProductResult(order: Order, result: Boolean, productDump: ProductDump) {
      GlobalScope.launch(Dispatchers.IO) {
         UploadDoProductResultJob(order, result, productDump)
      }
   }
   private fun uploadMachineStatus(onDestroy: Boolean? = null) {
      val online2 = onDestroy?.not() ?: this.machine.isSynchronize()
      val flags = this.machine.flags
      val status = MachineStatusViewModel(flags.ready, flags.active, flags.running, flags.paused, flags.faulted, flags.names, flags.values, flags.codes);
      val module = this.machine.virtualModules.filterNotNull().map{
         VirtualModuleViewModel(it.type, it.action, it.status, it.lock)
      }.toTypedArray()
      val product = this.machine.productKeys
      val display = this.machine.displays.map { it.state.get() }.toTypedArray()
      GlobalScope.launch(Dispatchers.Default) {
         UploadMachineStatusCoroutine(this@Barista, online2, status, module, product, display)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: Event.Order.PaymentCallback) {
      Display.Position.values().forEach { position ->
         this.orders[position]?.let {
            if (it.order.id == event.result.id) {
               it.cancelled = event.result.cancelled
               it.done.countDown()
            }
         }
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PaymentService.Event.Sale.Response) {
      Display.Position.values().forEach {position ->
         this.orders[position]?.let {
            if (it.order.id == event.id) {
               it.cancelled = event.cancelled
               if (event.cancelled)
                  this.machine.setState(position, Resources.get().menu)
               it.done.countDown()
            }
         }
      }
      GlobalScope.launch(Dispatchers.IO) {
         PaymentStatusSuspendLambda(event)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(command: SuCommand.DoProduct) {
      launch(brain) {
         DoProductJob(this@Barista, command)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.UserInput) {
      if (!this::machine.isInitialized) return
      launch {
         DashboardUpdateJob(this@Barista, event)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.InService) {
      if (!this::machine.isInitialized) return
      launch {
         ResetJob(this@Barista)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.OutOfService) {
      if (!this::machine.isInitialized) return
      launch {
         OutOfServiceJob(this@Barista)
      }
   }
   private fun scheduleRestart() {
      if (AppPreferences.getBoolean(R.string.pref_enableScheduleRestart_key, R.bool.pref_enableScheduleRestart_def)) {
         val restartTime = AppPreferences.getString(R.string.pref_scheduleRestartTime_key, R.string.pref_scheduleRestartTime_def)
         val now = Calendar.getInstance()
         val (hour, minute) = restartTime.split(":").map(String::toInt)
         if (now[Calendar.HOUR_OF_DAY] > hour || (now[Calendar.HOUR_OF_DAY] == hour && now[Calendar.MINUTE] >= minute)) {
            now.add(Calendar.DAY_OF_YEAR, 1) // schedule for next day
         }
         now.apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
         }
         Intent(AppInstance.instance.packageName + ".SCHEDULE_RESTART").let {
            val pendingIntent = PendingIntent.getBroadcast(AppInstance.instance, 0, it, PendingIntent.FLAG_UPDATE_CURRENT)
            val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            AlarmManagerCompat.setExact(manager, AlarmManager.RTC_WAKEUP, now.timeInMillis, pendingIntent)
         }
      }
   }
}
