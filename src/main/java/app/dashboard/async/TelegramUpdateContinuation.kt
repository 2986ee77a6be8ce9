/*
 * Queues the view model of a new outgoing telegram event on outgoingTelegramChannel, where
 * outgoingTelegramsContinuation picks it up.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity

suspend fun PrivetecDashboardActivity.telegramUpdateContinuation(telegramProvider: PrivetecDashboardActivity.Event.Dashboard.NewOutgoingTelegram) {
    val viewModel = telegramProvider.viewModel
    outgoingTelegramChannel.send(viewModel)
}
