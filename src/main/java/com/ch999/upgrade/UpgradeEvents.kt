package com.ch999.upgrade

import model.UpdateInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Records the user's answer to an automatic offer for the strategies (a declined offer is kept
 * back, an accepted one is not), and hands upgrade events to whoever registered.
 */
object UpgradeEvents {
    private val receivers = CopyOnWriteArrayList<(Any) -> Unit>()

    /** Day strategy: the offer stays away for a day unless it was accepted. */
    fun trackDayOne(updateInfo: UpdateInfo, agreement: Boolean) {
        UpgradeCache.saveRecord(UpgradeCache.Record().apply {
            time = System.currentTimeMillis()
            version = updateInfo.versionName
            isDismissed = agreement
        })
    }

    /** Version strategy: a declined version is not offered again. */
    fun trackVersionOne(updateInfo: UpdateInfo, agreement: Boolean) {
        UpgradeCache.addHistory(UpgradeCache.HistoryItem().apply {
            version = updateInfo.versionName
            isIgnored = agreement
        })
    }

    fun register(receiver: (Any) -> Unit) {
        receivers.add(receiver)
    }

    fun unregister(receiver: (Any) -> Unit) {
        receivers.remove(receiver)
    }

    fun post(event: Any) {
        receivers.forEach { it(event) }
    }
}
