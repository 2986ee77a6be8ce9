/*
 * Passes the view model of a new incoming telegram event into incomingTelegramChannel, suspending
 * until the channel accepts it.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity

suspend fun PrivetecDashboardActivity.telegramEventContinuation(telegramSource: PrivetecDashboardActivity.Event.Dashboard.NewIncomingTelegram) {
    val viewModel = telegramSource.viewModel
    incomingTelegramChannel.send(viewModel)
}
