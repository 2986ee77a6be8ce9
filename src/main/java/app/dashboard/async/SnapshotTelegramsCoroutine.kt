/*
 * Returns an array snapshot of the activity's outgoing telegrams, reached through the
 * continuation.
 */
package app.dashboard.async

import com.fenletor.gobarista.privetec.scene.dashboard.viewmodel.TelegramViewModel

suspend fun SnapshotTelegramsCoroutine(outgoing: OutgoingTelegramsContinuation): Array<TelegramViewModel> {
    return outgoing.activity.outgoingTelegrams.toTypedArray()
}
