package com.scorpio.mylib.ottoBusProvider

import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/** Holds the app's Otto bus. */
object UpdateTracker {
    private val bus = Bus(ThreadEnforcer.ANY)

    @JvmStatic
    fun getBus(): Bus = bus
}
