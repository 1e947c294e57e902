/*
 * Holds a shared constant: the code value for a cancelled update event.
 */
package com.ch999.upgrade.common

class CommonConfig {
    companion object {
        const val UPDATE_EVENT_CANCEL = 1
    }
}
