/*
 * Keeps retrying barista startup in a coroutine until it succeeds or is cancelled. After
 * barista.initApplication() returns true, the saved serial port and machine model are looked up,
 * barista gets a dispatcher with one thread per display of that model and a PrivetecMachine, and
 * continueInitialization finishes the work. Otherwise it waits a minute and tries again.
 */
package app.barista.async

import android.util.Log
import app.core.AppPreferences
import app.device.io.DeviceFinder
import app.device.protocol.MachineModel
import app.privetec.machine.Display
import app.privetec.machine.PrivetecMachine
import com.orhanobut.logger.Logger
import com.fenletor.gobarista.R
import com.fenletor.gobarista.service.Barista
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.newFixedThreadPoolContext

fun CoroutineScope.initialize(barista: Barista) = launch {
    while (isActive) {
        try {
            // only go on once the application is initialized
            if (barista.initApplication()) {
                try {
                    // identify serial port device file
                    val port = requireNotNull(DeviceFinder().findAll().first {
                        it.file.absolutePath == AppPreferences.getString(R.string.pref_serialPort_key, null)
                    }.file)

                    // identify machine model
                    val model = requireNotNull(
                        AppPreferences.getString(R.string.pref_privetecMachine_key, null)?.let { MachineModel.valueOf(it) }
                    )

                    // create privetec machine driver
                    barista.brain =
                        newFixedThreadPoolContext(Display.createDisplays(model).size, "BrainDispatcher-cell")
                    barista.machine = PrivetecMachine(port, model, barista)

                    // continue initializing barista
                    barista.continueInitialization()
                    // Success ends the loop, so no further delay or retry follows.
                    break
                } catch (e: Exception) {
                    Logger.log(Log.ERROR, "BARISTA", "unexpected", e)

                    // stop the service if initializing barista failed
                    barista.stopSelf()
                }
            }
        } catch (e: Exception) {
            Logger.log(Log.ERROR, "BARISTA", "unexpected", e)
            // Other exceptions are swallowed so the loop retries after the delay; cancellation is
            // rethrown to end the coroutine.
            when (e) {
                // the coroutine was cancelled
                is CancellationException -> throw e
            }
        }

        // try again a minute later
        delay(60 * 1000)
    }
}
