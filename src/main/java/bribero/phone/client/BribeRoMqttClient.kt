package bribero.phone.client

import android.content.Context
import b.g.a.g_2
import g.a.a.a.a.o

class BribeRoMqttClient(
    context: Context,
    serverURI: String,
    clientId: String
) : g.a.a.a.a.g_2(context, serverURI, clientId) {

    /**
     * No Exception ever leaves this method. A NullPointerException is dropped and any other is
     * logged. Errors are not caught.
     */
    fun disconnect() {
        try {
            val logger = g_2.a
            logger.a("PAPER_CUP_PHONE")
            logger.b("Connection[" + this.i + "] Trying To Disconnect From The Broker")
            val message = o(this, null, null, null)
            val token = a(message)
            c_4.a(this.d, 0L, null, token)
            logger.a("PAPER_CUP_PHONE")
            // This is logged only if every earlier step returned without throwing.
            logger.b("Connection[" + this.i + "] Disconnected From The Broker")
        } catch (e: Exception) {
            // a NullPointerException during disconnect is ignored silently
            if (e !is NullPointerException) {
                val logger = g_2.a
                logger.a("PAPER_CUP_PHONE")
                logger.a(6, e, "throwable")
            }
        }
    }

}
