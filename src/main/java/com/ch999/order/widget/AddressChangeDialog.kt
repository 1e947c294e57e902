/*
 * Shows a centered dialog with rounded corners and a fixed width that displays an order's address
 * and contact line, and that the user cannot cancel. The init block inflates and styles the layout
 * once, at construction. Callers register a close listener and then call showAddress. The close
 * button dismisses the dialog first and then runs that listener.
 */
package com.ch999.order.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.ch999.commonUI.CustomViewDialog
import com.ch999.commonUI.DensityUtils
import com.ch999.jiujibase.view.RoundGradientDrawable
import com.ch999.order.R
import com.ch999.order.databinding.DialogAddressChangeBinding
import com.ch999.order.model.bean.ChangeOrderAddressEntity

class AddressChangeDialog(var context: Context): CustomViewDialog(context) {

    /**
     * The init block is the first code to touch this, so the layout is inflated while the dialog
     * is being constructed.
     */
    private val dialogAddressChangeBinding : DialogAddressChangeBinding by lazy { DialogAddressChangeBinding.inflate(LayoutInflater.from(context)) }

    init {
        // 设置弹窗样式
        dialogAddressChangeBinding.root.background = RoundGradientDrawable().apply {
            setColor(ColorUtils.getColor(R.color.white))
            cornerRadius = SizeUtils.dp2px(11f).toFloat()
        }

        // 设置 dialog 外观
        setCustomView(dialogAddressChangeBinding.root)
        setWidth(DensityUtils.dip2px(context, 279f))
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(Color.TRANSPARENT)
        setGravity(Gravity.CENTER)
        create()
        // With cancelling turned off, the close button below is the only way out that this code
        // wires up.
        dialog.setCancelable(false)

        // 设置地址信息背景
        dialogAddressChangeBinding.tvAddress.background = RoundGradientDrawable().apply {
            setColor(ColorUtils.getColor(R.color.es_gr3))
            cornerRadius = SizeUtils.dp2px(6f).toFloat()
        }

        // 设置弹窗关闭按钮事件
        dialogAddressChangeBinding.btnClose.setOnClickListener(::onCloseClick)
    }

    // 关闭回调
    private var closeListener: (() -> Unit)? = null

    // 点击关闭
    private fun onCloseClick(view: View) {
        dismiss()
        // Runs after dismiss, so the listener sees a dialog that is already closed; with no
        // listener set, the button only dismisses.
        closeListener?.invoke()
    }

    /**
     * Keeps only one listener, so a later call replaces the earlier one.
     */
    fun setOnCloseListener(onCloseListener: () -> Unit) {
        closeListener = onCloseListener
    }

    /**
     * 展示弹窗
     */
    fun showAddress(
        selectAddress: ChangeOrderAddressEntity.OrderAddressListBean?,
    ) {
        // A null address leaves tvAddress as it was, with the styled text from any earlier call,
        // and the dialog is still shown.
        selectAddress?.let {
            // 透明占位行用于分隔地址与联系人信息
            SpanUtils.with(dialogAddressChangeBinding.tvAddress)
                .append(it.detialAddress)
                .setForegroundColor(ColorUtils.getColor(R.color.font_dark))
                .append("11\n").setForegroundColor(Color.TRANSPARENT).setFontSize(SizeUtils.dp2px(6f))
                .append(it.contactPersonInfo)
                .setForegroundColor(ColorUtils.getColor(R.color.es_gr))
                .create()
        }

        show()
    }

}
