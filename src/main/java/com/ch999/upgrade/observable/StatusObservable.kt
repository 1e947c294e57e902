package com.ch999.upgrade.observable

import java.util.Observable

/**
 * Tells registered observers the upgrade screen's status (CommonConfig.UPDATE_EVENT_CANCEL: left
 * the screen).
 */
@Suppress("DEPRECATION")
class StatusObservable private constructor() : Observable() {

    fun notifyStatus(status: Int) {
        setChanged()
        notifyObservers(status)
    }

    companion object {
        private val instance = StatusObservable()

        @JvmStatic
        fun getInstance() = instance
    }
}
