package app.barista.async

import com.fenletor.gobarista.service.Barista

class OutOfServiceJob(private val barista: Barista) {
    /**
     * Enters blocked screen mode; the machine shows Barista's blocked message, the out-of-service
     * image.
     */
    fun invokeSuspend() {
        barista.machine.enableBlockedScreen()
    }
}
