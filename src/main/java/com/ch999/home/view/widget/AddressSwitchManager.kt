package com.ch999.home.view.widget

import com.blankj.utilcode.util.SPUtils

/** Remembers when the user last switched the address back, under AddressSwitchPopup.SAVE_TWO_HOUR. */
object AddressSwitchManager {
    fun onSwitchBack() {
        SPUtils.getInstance().put(AddressSwitchPopup.SAVE_TWO_HOUR, System.currentTimeMillis())
    }
}
