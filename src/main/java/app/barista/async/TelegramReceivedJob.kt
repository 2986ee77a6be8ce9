/*
 * Posts received telegram text to the default EventBus as a NewIncomingTelegram dashboard event.
 * The timestamp is taken when the job runs, not when it is built.
 */
package app.barista.async

import com.fenletor.gobarista.privetec.scene.dashboard.PrivetecDashboardActivity
import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class TelegramReceivedJob(private val telegramText: String) {
    fun invokeSuspend() {
        EventBus.getDefault().post(
            PrivetecDashboardActivity.Event.Dashboard.NewIncomingTelegram(
                TelegramViewModel(Calendar.getInstance().time, telegramText)
            )
        )
    }
}
