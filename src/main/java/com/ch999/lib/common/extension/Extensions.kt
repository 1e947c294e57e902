package com.ch999.lib.common.extension

import android.app.Dialog
import android.content.res.Resources
import android.util.TypedValue

/** Shows the dialog unless it is already showing. */
fun Dialog.safeShow() {
    if (!isShowing) show()
}

/** Dismisses the dialog if it is showing. */
fun Dialog.safeDismiss() {
    if (isShowing) dismiss()
}

/** This many dp in pixels. */
val Number.dp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
