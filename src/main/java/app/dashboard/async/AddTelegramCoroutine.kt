/*
 * Appends a telegram to the activity's outgoing list, then returns an array snapshot of the list
 * including it.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel

suspend fun AddTelegramCoroutine(outgoing: OutgoingTelegramsContinuation, telegram: TelegramViewModel): Array<TelegramViewModel> {
    outgoing.activity.outgoingTelegrams.add(telegram)
    return outgoing.activity.outgoingTelegrams.toTypedArray()
}
