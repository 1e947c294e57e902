/*
 * Holds a dialog's window settings in fields that the setters fill, then builds one Dialog from
 * them in createDialog. showDialog and dismissDialog act on that built dialog and do nothing
 * before it exists. Setters called after createDialog change only the fields, not the window
 * already built.
 */
package com.ch999.commonUI

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window

/** A dialog around a custom view: set its size, padding, gravity and view, then createDialog once. */
open class CustomDialog(private val context: Context) {
    private var width = ViewGroup.LayoutParams.MATCH_PARENT
    private var height = ViewGroup.LayoutParams.WRAP_CONTENT
    private var padding = 0
    private var gravity = Gravity.BOTTOM
    private var customView: View? = null
    /**
     * Protected so subclasses can change it, but it is read only inside createDialog, so it must
     * be set before that call.
     */
    protected var windowColor = Color.TRANSPARENT
    protected var mDialog: Dialog? = null

    fun setDialogWidth(width: Int) {
        this.width = width
    }

    fun setDialogHeight(height: Int) {
        this.height = height
    }

    fun setDialogPadding(padding: Int) {
        this.padding = padding
    }

    fun setDialogGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setCustomView(view: View) {
        customView = view
    }

    /**
     * Each call builds a new Dialog and replaces mDialog, dropping the reference to any earlier
     * one.
     */
    fun createDialog() {
        mDialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            customView?.let { setContentView(it) }
            window?.apply {
                setBackgroundDrawable(ColorDrawable(windowColor))
                decorView.setPadding(padding, padding, padding, padding)
                setLayout(width, height)
                setGravity(gravity)
            }
        }
    }

    open fun showDialog() {
        mDialog?.show()
    }

    fun dismissDialog() {
        mDialog?.dismiss()
    }
}
