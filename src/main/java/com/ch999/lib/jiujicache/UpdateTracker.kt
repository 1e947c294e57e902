package com.ch999.lib.jiujicache

import com.blankj.utilcode.util.SPUtils

/** Small flags kept on the device across restarts. */
object UpdateTracker {
    private val sp get() = SPUtils.getInstance("tools_cache")

    fun putBoolean(key: String, value: Boolean) = sp.put(key, value)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)
}
