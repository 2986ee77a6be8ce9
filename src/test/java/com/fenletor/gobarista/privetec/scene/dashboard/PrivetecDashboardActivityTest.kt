/*
 * Drives PrivetecDashboardActivity in a landscape 1280 by 800 configuration. State reaches the
 * activity as EventBus events the test posts, and its outputs come back as UserInput events, which
 * this class subscribes to and collects, or as activities it starts. Before each test the content
 * provider is created, sticky events are cleared, the test registers, and only then is the
 * activity built; afterwards the test unregisters and the activity goes through pause, stop and
 * destroy. Screen updates are awaited with eventually, which runs the main looper.
 */
package com.fenletor.gobarista.privetec.scene.dashboard

import android.app.Application
import android.graphics.drawable.LayerDrawable
import android.view.KeyEvent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.device.protocol.MachineModel
import app.device.protocol.ModuleAction
import app.device.protocol.ModuleStatus
import app.device.protocol.Product
import app.privetec.machine.Display
import app.privetec.machine.VirtualModule
import app.testing.eventually
import app.testing.hostStartsApp
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.view.ProductKeyView
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineStatusViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.MachineViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.VirtualModuleViewModel
import com.fenletor.gobarista.scene.preferences.PreferencesActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Collections
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w1280dp-h800dp-land")
class PrivetecDashboardActivityTest {
    private lateinit var controller: ActivityController<PrivetecDashboardActivity>
    /**
     * Synchronized, as the events may be posted from another thread.
     */
    private val inputs: MutableList<PrivetecDashboardActivity.Event.UserInput> = Collections.synchronizedList(ArrayList())

    /**
     * Delivered only while this instance is registered, between setUp and tearDown.
     */
    @Subscribe
    fun onMessageEvent(event: PrivetecDashboardActivity.Event.UserInput) {
        inputs.add(event)
    }

    @Before
    fun setUp() {
        hostStartsApp()
        // Without this, a StatusChanged posted sticky by an earlier test would be delivered to the
        // new activity as soon as it subscribed.
        EventBus.getDefault().removeAllStickyEvents()
        EventBus.getDefault().register(this)
        // setup takes the activity through create, start and resume, so it is on screen and
        // subscribed before any test posts.
        controller = Robolectric.buildActivity(PrivetecDashboardActivity::class.java).setup()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        controller.pause().stop().destroy()
    }

    /**
     * Read through the controller each time, so it is always the activity of the current test.
     */
    private val activity get() = controller.get()

    /** The activities started since the last call. */
    private fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.component?.className }.toList()

    @Test
    fun `the dashboard shows a posted status and the telegrams both ways`() {
        // One warning and no service messages or errors; the booleans are passed in the order the
        // constructor takes them.
        val status = MachineStatusViewModel(false, false, true, false, false, arrayOf("W-018"), arrayOf(), arrayOf())
        val modules = arrayOf(
            VirtualModuleViewModel(VirtualModule.Type.Coffee, ModuleAction.Started, ModuleStatus.Ready, Product.Process.Coffee),
            VirtualModuleViewModel(VirtualModule.Type.HotWater, ModuleAction.Idle, ModuleStatus.NotReady, Product.Process.Water)
        )
        // One state per display: left ordered, right blocked.
        val states = arrayOf(Display.State.OrderedProduct, Display.State.Blocked)
        // Posted sticky, so the activity receives it even if it subscribes only later.
        EventBus.getDefault().postSticky(PrivetecDashboardActivity.Event.Dashboard.StatusChanged(
            MachineViewModel(MachineModel.e4, "v1.2.3", true, status, modules, arrayOf("01", "00", "00", "00", "00", "00"), states)))
        EventBus.getDefault().post(PrivetecDashboardActivity.Event.Dashboard.NewIncomingTelegram(TelegramViewModel(Date(), "IN-1")))
        EventBus.getDefault().post(PrivetecDashboardActivity.Event.Dashboard.NewOutgoingTelegram(TelegramViewModel(Date(), "OUT-1")))

        val cards = activity.findViewById<RecyclerView>(R.id.recyclerView_privetec_virtualModules)
        // The adapters are filled on the main looper, hence the wait.
        eventually { cards.adapter!!.itemCount == 2 }
        eventually { activity.findViewById<RecyclerView>(R.id.recyclerView_privetec_incomingTelegrams).adapter!!.itemCount == 1 }
        eventually { activity.findViewById<RecyclerView>(R.id.recyclerView_privetec_outgoingTelegrams).adapter!!.itemCount == 1 }
        val keys = activity.findViewById<com.google.android.flexbox.FlexboxLayout>(R.id.viewGroup_privetec_productKeys)
        val left = keys.getChildAt(0) as ProductKeyView
        // The first key view shows the first of the six keys, 01, prefixed L1.
        assertEquals("L1: 01", left.text.toString())
        assertTrue(left.isHighlighted)
        // The fourth key, 00, must not be highlighted.
        assertTrue(!(keys.getChildAt(3) as ProductKeyView).isHighlighted)
        // body, then the left display paying and the right one out of service
        val image = activity.findViewById<ImageView>(R.id.imageView_privetec_machine).drawable as LayerDrawable
        assertEquals(3, image.numberOfLayers)
    }

    @Test
    fun `Send posts the typed telegram only when PIE, MI and MP are filled, and Reset clears the fields`() {
        val pie = activity.findViewById<EditText>(R.id.editText_privetecDashboard_pie)
        val mi = activity.findViewById<EditText>(R.id.editText_privetecDashboard_mi)
        val mp = activity.findViewById<EditText>(R.id.editText_privetecDashboard_mp)
        val data = activity.findViewById<EditText>(R.id.editText_privetecDashboard_data)
        val send = activity.findViewById<Button>(R.id.button_privetecDashboard_send)
        pie.setText("68")
        // A blank MI counts as not filled, so the click must post nothing.
        mi.setText(" ")
        mp.setText("0001")
        data.setText("01")
        send.performClick()
        assertTrue(inputs.isEmpty())

        mi.setText("18")
        send.performClick()
        // Exactly one event, with the fields in the order PIE, MI, MP, DATA.
        assertEquals(listOf(PrivetecDashboardActivity.Event.UserInput("68", "18", "0001", "01")), inputs.toList())

        activity.findViewById<Button>(R.id.button_privetecDashboard_reset).performClick()
        // Reset clears all four fields, DATA included.
        assertTrue(listOf(pie, mi, mp, data).all { it.text.isEmpty() })
    }

    @Test
    fun `Ctrl+Alt+Menu asks for the password, a wrong one alerts and the right one opens the settings`() {
        // The Ctrl and Alt meta state goes in the event itself, since onKeyDown is called directly
        // and not through a real keyboard.
        val menu = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0, KeyEvent.META_CTRL_ON or KeyEvent.META_ALT_ON)
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, menu)
        // The dialog fragment is added by a transaction that runs on the main looper, hence the
        // wait.
        eventually { activity.supportFragmentManager.findFragmentByTag("PasswordDialog") != null }
        val fragment = activity.supportFragmentManager.findFragmentByTag("PasswordDialog") as DialogFragment
        val dialog = fragment.dialog as AlertDialog
        val password = dialog.findViewById<EditText>(R.id.editText_passwordDialogFragment_password)!!

        password.setText("wrong")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // A wrong password makes a new dialog the latest one while the password dialog stays open.
        eventually { ShadowDialog.getLatestDialog() !== dialog }
        assertTrue(dialog.isShowing)
        assertTrue(PreferencesActivity::class.java.name !in started())

        password.setText("YOUR_ADMIN_PASSWORD")
        // Only the right password may start the settings.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        eventually { !dialog.isShowing }
        // started() drains the queue, so this is exactly one activity started since the wrong
        // attempt.
        assertEquals(listOf(PreferencesActivity::class.java.name), started())
        // The dashboard finishes once the settings open.
        assertTrue(activity.isFinishing)

        // the settings edit the preferences that the services read
        val settings = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        // The settings activity must hold exactly one fragment, a PreferenceFragmentCompat.
        val screen = (settings.supportFragmentManager.fragments.single() as androidx.preference.PreferenceFragmentCompat).preferenceScreen
        // getPreference lists only direct children of the screen, so a key moved into a nested
        // category would drop out of this list.
        val keys = (0 until screen.preferenceCount).map { screen.getPreference(it).key }
        assertTrue(keys.toString(), keys.containsAll(listOf("pref_serialPort", "pref_privetecMachine", "pref_webServiceUrl",
            "pref_mqttBrokerIP", "pref_paymentTerminalIP", "pref_language", "pref_textSize_multiplier", "pref_enableScheduleRestart")))
    }
}
