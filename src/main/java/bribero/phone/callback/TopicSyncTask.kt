/*
 * Drains the phone's pending topic and QoS arrays, clearing them first, appends their entries to
 * the live topics and qos, then syncs when the phone reports topic changes.
 */
package bribero.phone.callback

import com.kevincheng.papercupphone.BribeRoPhone

class TopicSyncTask(val state: BribeRoPhone.State) : Runnable {
    override fun run() {
        val phone = state.weakSelf.get() ?: return
        val pendingTopics = phone.pendingTopics
        val pendingQos = phone.pendingQos
        phone.pendingTopics = arrayOf()
        phone.pendingQos = intArrayOf()
        pendingTopics.forEach {
            phone.topics += it
        }
        pendingQos.forEach {
            phone.qos += it
        }
        if (phone.hasTopicChanges()) {
            phone.syncTopics()
        }
    }

}
