package com.ch999.upgrade

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.SPUtils

/**
 * What the upgrade strategies remember on the device: the last offer (day strategy), the history
 * of offered versions (version strategy) and the background-download switch.
 */
object UpgradeCache {
    private const val KEY_RECORD = "record"
    private const val KEY_HISTORY = "history"
    private const val KEY_BACKGROUND = "download_background"

    class Record {
        var time: Long = 0
        var version: String? = null
        var isDismissed: Boolean = false
    }

    class HistoryItem {
        var version: String? = null
        var isIgnored: Boolean = false
    }

    class History {
        var items: MutableList<HistoryItem> = ArrayList()
    }

    private val sp get() = SPUtils.getInstance("upgrade_cache")

    fun getCacheRecord(): Record? = sp.getString(KEY_RECORD, null)?.let { JSON.parseObject(it, Record::class.java) }

    fun saveRecord(record: Record) = sp.put(KEY_RECORD, JSON.toJSONString(record))

    fun clearRecord() = sp.remove(KEY_RECORD)

    fun getUpdateHistory(): History? = sp.getString(KEY_HISTORY, null)?.let { JSON.parseObject(it, History::class.java) }

    /** Records the version, replacing an earlier entry of the same version. */
    fun addHistory(item: HistoryItem) {
        val history = getUpdateHistory() ?: History()
        history.items.removeAll { it.version == item.version }
        history.items.add(item)
        sp.put(KEY_HISTORY, JSON.toJSONString(history))
    }

    fun isBackgroundDownloadEnabled(): Boolean = sp.getBoolean(KEY_BACKGROUND, false)

    fun setBackgroundDownloadEnabled(enabled: Boolean) = sp.put(KEY_BACKGROUND, enabled)
}
