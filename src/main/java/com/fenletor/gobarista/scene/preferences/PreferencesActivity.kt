/*
 * Hosts one PreferenceFragmentCompat whose screen is built in code: two lists, several text
 * fields, two percentage seek bars and a switch, each stored under a key from string resources.
 * The serial port list comes from DeviceFinder every time the screen is built, and the model list
 * from MachineModel's constant names. Defaults from resources apply only to keys not yet stored.
 */
package com.fenletor.gobarista.scene.preferences

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import app.device.io.DeviceFinder
import app.device.protocol.MachineModel
import com.fenletor.gobarista.GoBarista
import com.fenletor.gobarista.R
import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity

/**
 * Edits the preferences that the services read, in the default shared preferences. Leaving it
 * restarts the services, so Barista reads them, and goes back to the dashboard.
 */
class PreferencesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation: after a configuration change the fragment manager restores the
        // fragment itself, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PreferencesFragment())
                .commit()
        }
    }

    /**
     * Only the back key runs this. Services start before the dashboard opens, and finish takes
     * this screen off the back stack.
     */
    override fun onBackPressed() {
        GoBarista.startServices()
        startActivity(Intent(this, PrivetecDashboardActivity::class.java))
        finish()
    }

    class PreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            val context = preferenceManager.context
            val screen = preferenceManager.createPreferenceScreen(context)
            // Labels and stored values are both absolute paths. With no device found, the list is
            // empty.
            val serialPorts = DeviceFinder().findAll().map { it.file.absolutePath }.toTypedArray()
            screen.addPreference(list(R.string.pref_serialPort_key, R.string.pref_serialPort_title, serialPorts, serialPorts))
            // Stored as the enum name, so a saved value matches only while the constant keeps that
            // name.
            val models = MachineModel.values().map { it.name }.toTypedArray()
            screen.addPreference(list(R.string.pref_privetecMachine_key, R.string.pref_privetecMachine_title, models, models))
            screen.addPreference(text(R.string.pref_webServiceUrl_key, R.string.pref_webServiceUrl_title, R.string.pref_webServiceUrl_def))
            screen.addPreference(text(R.string.pref_mqttBrokerIP_key, R.string.pref_mqttBrokerIP_title, R.string.pref_mqttBrokerIP_def))
            screen.addPreference(text(R.string.pref_paymentTerminalIP_key, R.string.pref_paymentTerminalIP_title, R.string.pref_paymentTerminalIP_def))
            // Entries and values pair by index, so choosing 繁體中文 stores tc.
            screen.addPreference(
                list(R.string.pref_language_key, R.string.pref_language_title, arrayOf("English", "繁體中文", "简体中文"), arrayOf("en", "tc", "sc"))
                    .apply { setDefaultValue(getString(R.string.pref_language_def)) }
            )
            screen.addPreference(percent(R.string.pref_textSize_multiplier_key, R.string.pref_textSize_multiplier_title, R.string.pref_textSize_multiplier_def))
            screen.addPreference(percent(R.string.pref_labelSize_multiplier_key, R.string.pref_labelSize_multiplier_title, R.string.pref_labelSize_multiplier_def))
            screen.addPreference(SwitchPreferenceCompat(context).apply {
                key = getString(R.string.pref_enableScheduleRestart_key)
                setTitle(R.string.pref_enableScheduleRestart_title)
                setDefaultValue(resources.getBoolean(R.bool.pref_enableScheduleRestart_def))
            })
            screen.addPreference(text(R.string.pref_scheduleRestartTime_key, R.string.pref_scheduleRestartTime_title, R.string.pref_scheduleRestartTime_def))
            preferenceScreen = screen
        }

        private fun list(key: Int, title: Int, entries: Array<String>, values: Array<String>) =
            ListPreference(preferenceManager.context).apply {
                this.key = getString(key)
                setTitle(title)
                setDialogTitle(title)
                this.entries = entries
                entryValues = values
                // The summary shows the chosen entry's label rather than its stored value.
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
            }

        private fun text(key: Int, title: Int, default: Int): Preference =
            EditTextPreference(preferenceManager.context).apply {
                this.key = getString(key)
                setTitle(title)
                setDialogTitle(title)
                setDefaultValue(getString(default))
                summaryProvider = EditTextPreference.SimpleSummaryProvider.getInstance()
                // A URI keyboard suits the URLs, IP addresses and restart time typed into these
                // fields.
                setOnBindEditTextListener { it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI }
            }

        /** A whole percentage, kept as an Int as Barista reads it. */
        private fun percent(key: Int, title: Int, default: Int) =
            SeekBarPreference(preferenceManager.context).apply {
                this.key = getString(key)
                setTitle(title)
                min = 50
                max = 200
                showSeekBarValue = true
                // The default resource string is parsed with toInt, so it must hold only digits or
                // building the screen throws NumberFormatException.
                setDefaultValue(getString(default).toInt())
            }
    }
}
