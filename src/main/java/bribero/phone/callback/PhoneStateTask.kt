/*
 * Runnable that, while the phone is still reachable, reconnects it when disconnected, or
 * resubscribes its stored topics when connected and pending.
 */
package bribero.phone.callback

import com.kevincheng.papercupphone.BribeRoPhone

class PhoneStateTask(val state: BribeRoPhone.State) : Runnable {
    override fun run() {
        val phone = state.weakSelf.get() ?: return
        if (state.connected) {
            if (!state.pending) return
            if (phone.topics.isNotEmpty())
                phone.subscribe(phone.topics, phone.qos, null)
        } else {
            phone.connect()
        }
    }

}
