package com.ch999.lib.tools.base.helper.permission

import android.os.Build

/** Asks for a set of runtime permissions. */
interface PermissionHandler {
    fun requestPermission()

    fun hasPermission(): Boolean

    fun shouldShowRationale(): Boolean

    /** Runtime permissions exist from Android M on. */
    fun isPermissionRequired(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
