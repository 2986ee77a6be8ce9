/*
 * Runs as a sticky foreground service that holds the coffee machine link and turns machine
 * callbacks and EventBus events into coroutine jobs. onCreate sets up logging and the device,
 * starts initialization on the IO dispatcher, registers for events and posts the ongoing
 * notification; onDestroy undoes these, and when machine is set it also closes the serial port and
 * handler threads. Product orders and DoProduct commands run on brain, other jobs on the service's
 * own scope, and uploads on GlobalScope. Button presses and payment events share the orders map
 * and signal each waiting order through its latches.
 */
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
import app.barista.async.*
import app.core.AppInstance
import app.core.AppPreferences
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.R
import app.device.Device
import app.device.protocol.DataElement
import app.logging.AppLogger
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
   /**
    * Orders and DoProduct jobs are launched on this dispatcher. It must be assigned before
    * onProductOrdered runs or a DoProduct event arrives, because reading an unset lateinit throws.
    */
   lateinit var brain: ExecutorCoroutineDispatcher
   /**
    * Assigned outside onCreate. The dashboard handlers and onDestroy check isInitialized first,
    * but uploadMachineStatus reads it directly, so it relies on status callbacks coming from an
    * existing machine.
    */
   lateinit var machine: PrivetecMachine
   /**
    * Holds at most one order per display position. The synchronized wrapper is needed because
    * button callbacks and EventBus handlers may touch the map from different threads.
    */
   val orders: MutableMap<Display.Position, OrderWrapper> =
      Collections.synchronizedMap(EnumMap<Display.Position, OrderWrapper>(Display.Position::class.java))
   /**
    * SupervisorJob keeps one failing job from cancelling the others. Every coroutine of this scope
    * carries the Authentication element built when the service was constructed.
    */
   override val coroutineContext: CoroutineContext = Dispatchers.Default + SupervisorJob() + Authentication()
   /**
    * Its id is the milliseconds since boot at construction, so a reading of 123456 prints as
    * id@123456.
    */
   class Authentication : AbstractCoroutineContextElement(Key) {
      val id = SystemClock.elapsedRealtime()
      companion object Key : CoroutineContext.Key<Authentication>
      override fun toString() = "id@${this.id}"
   }
   /**
    * START_STICKY asks the system to recreate the service after it is killed. The intent is
    * ignored, so a null intent on restart does no harm.
    */
   override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
      return START_STICKY
   }

   /**
    * Returning null means clients can start this service but cannot bind to it.
    */
   override fun onBind(intent: Intent?): IBinder? {
      return null
   }
   override fun onCreate() {
      super.onCreate()
      AppLogger.init(application)
      Device.init(application)
      // Initialization runs off the main thread, and onCreate returns before it ends. Events can
      // therefore arrive while machine is still unset.
      launch(Dispatchers.IO) {
         initialize(this@Barista)
      }
      EventBus.getDefault().register(this)
      val name = Barista::class.simpleName
      // Channels exist only from Android O on. There the id is the package name joined to the
      // class name; older versions get no channel.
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
      // The builder uses whichever id the branch above returned.
      val builder = NotificationCompat.Builder(this, id)
      builder.setOngoing(true)
      builder.setPriority(NotificationCompat.PRIORITY_HIGH)
      builder.setSmallIcon(R.drawable.ico_go_barista)
      builder.setContentTitle("$name is running")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         builder.setCategory(NotificationCompat.CATEGORY_CALL)
      // Moving to the foreground with an ongoing notification makes the service harder for the
      // system to stop.
      startForeground(1, builder.build())
   }
   override fun onDestroy() {
      stopForeground(true)
      super.onDestroy()
      EventBus.getDefault().unregister(this)
      // Machine resources are released only if initialization got far enough to assign machine.
      // Passing true to the final upload reports the machine as offline.
      if (this::machine.isInitialized) {
         this.machine.serialPort.close()
         this.machine.inputHandler.removeCallbacksAndMessages(null)
         this.machine.inputThread.interrupt()
         this.machine.inputThread.quit()
         this.machine.outputHandler.removeCallbacksAndMessages(null)
         this.machine.outputThread.interrupt()
         this.machine.outputThread.quit()
         uploadMachineStatus(true)
      }
      // Cancels the SupervisorJob, which stops every job launched on this scope. Uploads started
      // on GlobalScope keep running.
      cancel()
      Logger.t("BARISTA").d("service destroyed")
   }
   /**
    * Returns true when the server's app code is at or below this build's code. A higher code
    * downloads the APK, starts installing it and then keeps loading. Status 90 and any status
    * other than 0 return false before preferences, labels and the menu are loaded.
    */
   suspend fun initApplication(): Boolean {
      var showUpdate = false
      WebServiceClient.build()
      Mqtt.shared.start()
      val init = WebServiceClient.get().getAppInit()
      when (init.statusCode) {
         0 -> {
            // A response without app data throws here.
            val (code, url) = requireNotNull(init.app)
            // 1030100 is the version code of this build
            showUpdate = code <= 1030100
            when {
               // When the code is at or below this build's, the whole APK directory is deleted.
               code <= 1030100 -> {
                  val dir = File(File(Environment.getExternalStorageDirectory(), AppInstance.instance.getString(R.string.app_name)), AppInstance.instance.getString(R.string.directory_apks))
                  dir.deleteRecursively()
               }
               else -> {
                  Logger.i("found new version@${code}")
                  val body = WebServiceClient.get().downloadFile(url)
                  Logger.i("write version@${code} to disk")
                  val stream = body.byteStream()
                  val dir = File(File(Environment.getExternalStorageDirectory(), AppInstance.instance.getString(R.string.app_name)), AppInstance.instance.getString(R.string.directory_apks))
                  val fileName = "$code.apk"
                  // The outer catch handles IOException thrown while closing in the finally block.
                  // Either catch turns apk into null.
                  val apk: File? = try {
                     if (!dir.exists()) dir.mkdirs()
                     val file = File(dir, fileName)
                     var output: FileOutputStream? = null
                     try {
                        // The body is copied in 4096-byte chunks until read returns -1. A
                        // 10000-byte body takes three reads: 4096, 4096 and 1808.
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
                        Logger.e(e, "write version@${code} failed")
                        null
                     } finally {
                        stream.close()
                        output?.close()
                     }
                  } catch (e: IOException) {
                     Logger.e(e, "write version@${code} failed")
                     null
                  }
                  Logger.i("installing version@${code} now")
                  // A failed write leaves apk null. requireNotNull then throws, and the rest of
                  // initApplication is skipped.
                  AppInstance.installApk(requireNotNull(apk))
               }
            }
         }
         // Status 90 is only logged and returns false, like any other non-zero status.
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
      Resources.elements.apply {
         // The stored language code is mapped to a Resources.Language for the element set.
         val language = AppPreferences.getStringWithDefault(R.string.pref_language_key, R.string.pref_language_def)
         this.language.set(Resources.Language.fromCode(language))

         run {
            val multiplier = AppPreferences.lazySharedPreferences.getInt(
               this@Barista.applicationContext.getString(R.string.pref_textSize_multiplier_key),
               this@Barista.applicationContext.getString(R.string.pref_textSize_multiplier_def).toInt())
            // The stored setting is a percentage, so 120 gives a layout scale of 1.2.
            this.layoutScale.set(multiplier * 0.01)
         }
         run {
            val multiplier = AppPreferences.lazySharedPreferences.getInt(
               this@Barista.applicationContext.getString(R.string.pref_labelSize_multiplier_key),
               this@Barista.applicationContext.getString(R.string.pref_labelSize_multiplier_def).toInt())
            // The label multiplier feeds fontScale with the same percentage rule.
            this.fontScale.set(multiplier * 0.01)
         }
      }
      // Labels get the same stored language and then the labels from the init response. A response
      // with no labels throws.
      Resources.labels.let { labels ->
         AppPreferences.getStringWithDefault(R.string.pref_language_key, R.string.pref_language_def).let {
            labels.language.set(Resources.Language.fromCode(it))
         }
         labels.loadLabels(requireNotNull(init.labels))
      }

      // The menu is loaded last, so it runs only after the language and scales are set.
      WebServiceClient.get().getCoffeeList().apply {
         Resources.elements.setMenu(this)
      }
      return showUpdate
   }
   override val blockedMessage: DataElement.Button get() = DataElement.Button(Resources.images.outOfServiceImage)
   override val orderElements: Array<DataElement> get() {
      return Resources.elements.buildMenu()
   }

   override val initialScreen: Array<DataElement>? get() {
      return Resources.elements.startupPage()
   }
   /**
    * Each machine status change triggers an upload of the full status snapshot.
    */
   override fun onStatusChanged() {
      uploadMachineStatus()
   }
   override fun onProductOrdered(productKey: String, display: Display.Position) {
      Logger.i("ordered product@$productKey in display@$display")
      // The job is launched on brain, so orders run on that dispatcher rather than the service's
      // default one.
      launch(brain) {
         ProductOrderCoroutine(this@Barista, productKey, display).invokeSuspend()
      }
   }
   override fun onTelegramReceived(telegram: String) {
      launch {
         TelegramReceivedJob(telegram).invokeSuspend()
      }
   }
   override fun onMessage(telegram: String) {
      launch {
         TelegramSentJob(telegram).invokeSuspend()
      }
   }
   /**
    * Cancel marks the order done. It releases doneLatch if a payment was already chosen, and
    * readyLatch otherwise. A payment button stores the payment, closes the order and releases
    * readyLatch. Unknown ids, or a display with no order, change nothing.
    */
   override fun onButtonPressed(id: Int, display: Display.Position) {
      Logger.i("pressed button@$id in display@$display")
      if (id == Resources.Button.Cancel.id) {
         this.orders[display]?.let {
            it.done = true
            if (it.closed) it.doneLatch.countDown() else it.readyLatch.countDown()
         }
         return
      }
      Resources.Payment.byButtonId(id)?.let { payment ->
         this.orders[display]?.let {
            it.resultRef.set(payment)
            it.closed = true
            it.readyLatch.countDown()
         }
      }
   }
   fun uploadDoProductResult(order: Order, result: Boolean, productDump: ProductDump) {
      // GlobalScope keeps the upload alive after the service scope is cancelled in onDestroy.
      GlobalScope.launch(Dispatchers.IO) {
         UploadDoProductResultJob(order, result, productDump).invokeSuspend()
      }
   }
   private fun uploadMachineStatus(onDestroy: Boolean? = null) {
      // null means the live value of machine.synchronize is used; true becomes false, so the
      // status is sent as offline.
      val online = onDestroy?.not() ?: this.machine.synchronize
      val flags = this.machine.status
      val status = MachineStatusViewModel(flags.justReset, flags.haveRequestSet, flags.infoMessagesAvailable, flags.productDumpAvailable, flags.steamBoilerWaterAboveSensor, flags.warnings, flags.serviceMessages, flags.errors)
      // filterNotNull drops empty module slots before they are mapped to view models.
      val module = this.machine.virtualModules.filterNotNull().map{
         VirtualModuleViewModel(it.type, it.action, it.status, it.process)
      }.toTypedArray()
      val product = this.machine.productKeys
      // The display states are read now, on the calling thread, so the launched upload sends this
      // snapshot.
      val display = this.machine.displays.map { it.state.get() }.toTypedArray()
      GlobalScope.launch(Dispatchers.Default) {
         UploadMachineStatusCoroutine(this@Barista, online, status, module, product, display).invokeSuspend()
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: OrderEvent.PaymentCallback) {
      // Every position whose order number matches gets the event's paid flag copied into
      // cancelled, and its doneLatch released.
      Display.Position.values().forEach { position ->
         this.orders[position]?.let {
            if (it.order.no == event.result.orderNo) {
               it.cancelled = event.result.paid
               it.doneLatch.countDown()
            }
         }
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PaymentService.Event.Sale.Response) {
      // Orders are matched by event.id against the order number. After the latches are released,
      // the payment status update runs separately on IO.
      Display.Position.values().forEach {position ->
         this.orders[position]?.let {
            if (it.order.no == event.id) {
               it.cancelled = event.cancelled
               it.doneLatch.countDown()
            }
         }
      }
      GlobalScope.launch(Dispatchers.IO) {
         updatePaymentStatus(event)
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(command: SuCommand.DoProduct) {
      // DoProduct commands share brain with product orders.
      launch(brain) {
         DoProductJob(this@Barista, command).invokeSuspend()
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.UserInput) {
      // Ignored until machine has been assigned, because the job needs the machine.
      if (!this::machine.isInitialized) return
      launch {
         DashboardUpdateJob(this@Barista, event).invokeSuspend()
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.InService) {
      if (!this::machine.isInitialized) return
      launch {
         ResetJob(this@Barista).invokeSuspend()
      }
   }
   @Subscribe(threadMode = ThreadMode.POSTING)
   fun onMessageEvent(event: PrivetecDashboardActivity.Event.ShortCut.OutOfService) {
      if (!this::machine.isInitialized) return
      launch {
         OutOfServiceJob(this@Barista).invokeSuspend()
      }
   }
   /** Continues once the machine is there: the daily restart is scheduled. */
   fun continueInitialization() {
      scheduleRestart()
   }
   /**
    * Schedules only when the preference is enabled. The time must be "H:mm" text, or split and
    * toInt throw. At 14:30 with "03:00", the hour has passed, so the alarm is set for tomorrow at
    * 03:00:00. At 02:10 it is set for today at 03:00. An equal hour and minute also moves it to
    * the next day.
    */
   private fun scheduleRestart() {
      if (AppPreferences.getBooleanResource(R.string.pref_enableScheduleRestart_key, R.bool.pref_enableScheduleRestart_def)) {
         val restartTime = AppPreferences.getStringWithDefault(R.string.pref_scheduleRestartTime_key, R.string.pref_scheduleRestartTime_def)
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
         Intent(AppInstance.instance.packageName + ".SCHEDULE_RESTART").setPackage(AppInstance.instance.packageName).let {
            // Request code 0 with FLAG_UPDATE_CURRENT matches the same intent every time.
            // Rescheduling therefore reuses one PendingIntent, and setting its alarm again
            // replaces the earlier one.
            val pendingIntent = PendingIntent.getBroadcast(AppInstance.instance, 0, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            val manager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
            AlarmManagerCompat.setExact(manager, AlarmManager.RTC_WAKEUP, now.timeInMillis, pendingIntent)
         }
      }
   }
}
