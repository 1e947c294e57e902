package com.ch999.jiujibase.util

import android.os.SystemClock
import android.view.View

/** Sets [action] as the click listener, ignoring clicks within [interval] ms of the last one taken. */
fun View.clickWithInterval(interval: Long = 500L, action: (View) -> Unit) {
    var last: Long? = null
    setOnClickListener { view ->
        val now = SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= interval) {
            last = now
            action(view)
        }
    }
}

object ClickUtil {
    @JvmStatic
    fun setOnClickListener(view: View, listener: (View) -> Unit) = view.clickWithInterval(action = listener)
}

object ClickUtils {
    @JvmStatic
    fun setClickListener(view: View, listener: (View) -> Unit) = view.clickWithInterval(action = listener)
}
