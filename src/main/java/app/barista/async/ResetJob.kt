/*
 * Takes the machine out of blocked-screen mode with a single call.
 */
package app.barista.async

import com.fenletor.gobarista.service.Barista

class ResetJob(private val barista: Barista) {
    fun invokeSuspend() {
        barista.machine.disableBlockedScreenMode()
    }
}
