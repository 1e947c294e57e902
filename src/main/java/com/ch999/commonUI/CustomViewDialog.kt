package com.ch999.commonUI

import android.app.Dialog
import android.content.Context

/** CustomDialog under shorter names, with a window colour of its own; create before using dialog. */
open class CustomViewDialog(context: Context) : CustomDialog(context) {
    val dialog: Dialog
        get() = mDialog!!

    fun setWidth(width: Int) = setDialogWidth(width)

    fun setHeight(height: Int) = setDialogHeight(height)

    fun setGravity(gravity: Int) = setDialogGravity(gravity)

    fun setBackgroundColor(color: Int) {
        windowColor = color
    }

    fun create() = createDialog()

    fun show() = showDialog()

    fun dismiss() = dismissDialog()
}
