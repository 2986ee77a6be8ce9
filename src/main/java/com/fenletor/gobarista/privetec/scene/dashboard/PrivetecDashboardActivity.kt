/*
 * Runs the machine dashboard screen. Events arrive on EventBus, are forwarded into three
 * rendezvous channels, and are drained by coroutines on the main thread that update the product
 * keys, the telegram lists and the module grid. onCreate wires the views and starts the consumer
 * loops before it registers for events. onDestroy unregisters, cancels the channels and then
 * cancels the scope. A long press on the machine image, or Ctrl+Alt+Menu, opens a password dialog
 * that guards the settings.
 */
package com.fenletor.gobarista.privetec.scene.dashboard

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.common.collect.EvictingQueue
import com.google.common.collect.Queues
import com.kevincheng.papercupphone.BribeRoPhone
import app.dashboard.async.DashboardRefreshCoroutine
import app.dashboard.async.LongPressTouchListener
import app.dashboard.async.OpenPreferencesAction
import app.dashboard.async.permissionRequestContinuation
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.JustifyContent
import unnamed.DashboardClickListener
import com.fenletor.gobarista.GoBarista
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.adapter.TelegramViewsAdapter
import com.fenletor.gobarista.privetec.scene.dashboard.adapter.VirtualModuleViewsAdapter
import com.fenletor.gobarista.privetec.scene.dashboard.view.ProductKeyView
import com.fenletor.gobarista.privetec.scene.dashboard.view.ShortcutButton
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import app.mqtt.Mqtt
import app.password.dialog.PasswordDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext

class PrivetecDashboardActivity : AppCompatActivity(), CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = coroutineScope.coroutineContext
    /**
     * SupervisorJob keeps one failed child from cancelling the other loops, and Dispatchers.Main
     * lets each loop touch views directly. The coroutineContext getter above reads this property
     * only when it is called, so the declaration order does no harm.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Holds at most 50 entries and drops the oldest on overflow. After 60 telegrams, only the last
     * 50 are shown. The synchronized wrapper guards add() and toList().
     */
    private val incomingTelegrams = Queues.synchronizedQueue(EvictingQueue.create<TelegramViewModel>(50))
    private val outgoingTelegrams = Queues.synchronizedQueue(EvictingQueue.create<TelegramViewModel>(50))
    private val incomingTelegramsAdapter = TelegramViewsAdapter()
    private val outgoingTelegramsAdapter = TelegramViewsAdapter()
    lateinit var virtualModuleViewsAdapter: VirtualModuleViewsAdapter

    /**
     * These channels have no buffer, so send() suspends until the matching loop in onCreate takes
     * the value.
     */
    internal val statusChannel = Channel<MachineViewModel>()
    internal val incomingTelegramChannel: Channel<TelegramViewModel> = Channel()
    internal val outgoingTelegramChannel: Channel<TelegramViewModel> = Channel()
    private lateinit var productKeys: Array<ProductKeyView>

    private lateinit var layoutCompletedRunnable: Runnable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_privetec_dashboard)
        val weakActivity = WeakReference(this)

        findViewById<RecyclerView>(R.id.recyclerView_privetec_virtualModules).apply {
            isNestedScrollingEnabled = false
            setHasFixedSize(false)
            layoutManager = FlexboxLayoutManager(this@PrivetecDashboardActivity).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.SPACE_BETWEEN
            }
            // Starts empty, and the item width is set later by layoutCompleted().
            virtualModuleViewsAdapter = VirtualModuleViewsAdapter(this@PrivetecDashboardActivity, arrayOf<VirtualModuleViewModel>())
            adapter = virtualModuleViewsAdapter
        }

        // Every child of this FlexboxLayout must be a ProductKeyView, or the cast throws
        // ClassCastException.
        productKeys = findViewById<FlexboxLayout>(R.id.viewGroup_privetec_productKeys)
            .children
            .asIterable()
            .map { it as ProductKeyView }
            .toTypedArray()

        findViewById<RecyclerView>(R.id.recyclerView_privetec_incomingTelegrams).apply {
            layoutManager = LinearLayoutManager(this@PrivetecDashboardActivity, RecyclerView.VERTICAL, false)
            adapter = incomingTelegramsAdapter
        }
        findViewById<RecyclerView>(R.id.recyclerView_privetec_outgoingTelegrams).apply {
            layoutManager = LinearLayoutManager(this@PrivetecDashboardActivity, RecyclerView.VERTICAL, false)
            adapter = outgoingTelegramsAdapter
        }

        findViewById<ShortcutButton>(R.id.shortcutButton_inService).setOnClickListener { EventBus.getDefault().post(Event.ShortCut.InService) }

        findViewById<ShortcutButton>(R.id.shortcutButton_outOfService).setOnClickListener { EventBus.getDefault().post(Event.ShortCut.OutOfService) }

        findViewById<ShortcutButton>(R.id.shortcutButton_restartService).setOnClickListener { EventBus.getDefault().post(Event.ShortCut.RestartService) }

        findViewById<ShortcutButton>(R.id.shortcutButton_stopService).setOnClickListener { EventBus.getDefault().post(Event.ShortCut.StopService) }

        findViewById<Button>(R.id.button_privetecDashboard_reset).setOnClickListener(DashboardClickListener(0, weakActivity))
        findViewById<Button>(R.id.button_privetecDashboard_send).setOnClickListener(DashboardClickListener(1, weakActivity))

        val mqtt = Mqtt.shared
        // Sets the initial indicator colour from the current connection state. Later changes
        // arrive as ConnectionStatus events.
        updateMQTTStatus(mqtt.isConnected)

        // Holding the machine image opens the settings
        val handler = Handler()
        // The runnable holds only the weak reference, so a pending long-press callback does not
        // keep a destroyed activity in memory.
        val runnable = Runnable { weakActivity.get()?.navigateToSettings() }
        findViewById<ImageView>(R.id.imageView_privetec_machine).setOnTouchListener(
            LongPressTouchListener(handler, runnable)
        )

        layoutCompletedRunnable = Runnable { weakActivity.get()?.layoutCompleted() }
        // A runnable posted to the root view runs after the pending layout pass, when the module
        // list has a real width. It is removed again in onDestroy.
        window.decorView.rootView.post(layoutCompletedRunnable)
        // Each status is applied to every product key before the dashboard refresh runs. The loop
        // ends when statusChannel or the scope is cancelled.
        launch {
            for (viewModel in statusChannel) {
                productKeys.forEach { it.update(viewModel) }
                DashboardRefreshCoroutine(this@PrivetecDashboardActivity, viewModel).invokeSuspend()
            }
        }

        launch {
            for (viewModel in incomingTelegramChannel) {
                // The adapter gets a fresh snapshot copy, so it never iterates the shared queue
                // while another add is in progress.
                incomingTelegrams.add(viewModel)
                incomingTelegramsAdapter.update(incomingTelegrams.toList())
            }
        }

        launch {
            for (viewModel in outgoingTelegramChannel) {
                outgoingTelegrams.add(viewModel)
                outgoingTelegramsAdapter.update(outgoingTelegrams.toList())
            }
        }

        launch { permissionRequestContinuation() }

        // Registration comes after the consumer loops exist. The sticky StatusChanged event is
        // delivered as soon as registration happens.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling the channels and then the scope ends the consumer loops and any send still
        // suspended, so no view update runs after destruction.
        statusChannel.cancel()
        incomingTelegramChannel.cancel()
        outgoingTelegramChannel.cancel()
        coroutineScope.cancel()

        window.decorView.rootView.removeCallbacks(layoutCompletedRunnable)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the Ctrl+Alt+Menu combination opens settings. The event is still passed to super,
        // and super's result is returned either way.
        if (keyCode == KeyEvent.KEYCODE_MENU && event != null && event.isCtrlPressed && event.isAltPressed) {
            //START: Open Settings screen
            navigateToSettings()
        }
        return super.onKeyDown(keyCode, event)
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: Event.Dashboard.NewIncomingTelegram) {
        // POSTING runs on the poster's thread. The rendezvous send is moved into a coroutine so
        // that thread is not held until the main loop receives.
        launch(Dispatchers.Default) { incomingTelegramChannel.send(event.viewModel) }
    }

    override fun onResume() {
        super.onResume()

        // startServices() runs only when isServiceRunning() returns false.
        if (!GoBarista.isServiceRunning()) {
            GoBarista.startServices()
        }
    }

    internal fun layoutCompleted() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView_privetec_virtualModules)
        // Reads the width measured in the completed layout pass, which is then passed to the
        // adapter.
        virtualModuleViewsAdapter.parentWidth = recyclerView.width
        virtualModuleViewsAdapter.notifyDataSetChanged()
        // Reassigning the adapter makes the list recreate its item views with the new width
        recyclerView.adapter = recyclerView.adapter
    }

    internal fun navigateToSettings() {
        val weakActivity = WeakReference(this)
        // The WeakReference keeps the action from referencing the activity strongly.
        val dialog = PasswordDialogFragment.create(null, OpenPreferencesAction(weakActivity))
        dialog.show(supportFragmentManager, "PasswordDialog")
    }

    private fun updateMQTTStatus(isConnected: Boolean) {
        (findViewById<ImageView>(R.id.imageView_mqttStatus).drawable as? GradientDrawable)?.apply {
            val colorResId = if (isConnected) {
                R.color.privetecMqttConnected
            } else {
                R.color.privetecMqttDisconnected
            }
            setColor(ContextCompat.getColor(this@PrivetecDashboardActivity, colorResId))
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: Event.Dashboard.NewOutgoingTelegram) {
        launch(Dispatchers.Default) { outgoingTelegramChannel.send(event.viewModel) }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.POSTING)
    fun onMessageEvent(event: Event.Dashboard.StatusChanged) {
        launch(Dispatchers.Default) { statusChannel.send(event.viewModel) }
    }

    /**
     * BACKGROUND delivers off the main thread, so the view update is relaunched in the Main-bound
     * scope.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: BribeRoPhone.Event.ConnectionStatus) {
        launch { updateMQTTStatus(event.isConnected) }
    }

    /**
     * Dashboard and ShortCut are nested here but do not extend Event. Only UserInput is an Event
     * subtype.
     */
    sealed class Event {

        data class UserInput(
            val pie: String,
            val mi: String,
            val mp: String,
            val data: String
        ) : Event()

        sealed class Dashboard {
            data class StatusChanged(val viewModel: MachineViewModel) : Dashboard()
            data class NewIncomingTelegram(val viewModel: TelegramViewModel) : Dashboard()
            data class NewOutgoingTelegram(val viewModel: TelegramViewModel) : Dashboard()
        }

        sealed class ShortCut {
            /**
             * Each shortcut is a singleton object, so subscribers can match it by identity without
             * any payload.
             */
            object InService : ShortCut()
            object OutOfService : ShortCut()
            object RestartService : ShortCut()
            object StopService : ShortCut()
        }
    }
}
