/*
 * Launches a coroutine that turns off the machine's blocked screen mode.
 */
package app.barista.async

import com.fenletor.gobarista.service.Barista
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.onMessageEvent(barista: Barista) = launch {
    with(barista.machine) { disableBlockedScreenMode() }
}
