/*
 * Shows a drop-down tip under an anchor view saying the address switched from a previous name to a
 * new text, with an action to switch back. The binding and the PopupWindow are each built once,
 * lazily, and every show reuses them. showSwitchTip is the entry point: it rebinds the switch-back
 * click to the current name and callback on each show. The tip closes from the close view, the
 * switch-back view, an outside touch or a five-second timer.
 */
package com.ch999.home.view.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ThreadUtils
import com.ch999.jiujibase.R
import com.ch999.jiujibase.databinding.PopupSwitchingAddressBinding
import com.ch999.jiujibase.util.ClickUtil
import com.ch999.jiujibase.view.GradientBackgroundDrawable

class AddressSwitchPopup(var context: Context) {

    /**
     * Inflated without a parent on first use, then shared by the window and every click handler.
     */
    private val switchVB: PopupSwitchingAddressBinding by lazy {
        PopupSwitchingAddressBinding.inflate(
            LayoutInflater.from(context)
        )
    }
    /**
     * Full width and content height. The first access also styles the content layout and wires the
     * close view, so this setup runs only once.
     */
    private val addressSwitchPopupWindow by lazy {
        PopupWindow(
            switchVB.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            false
        )
            .apply {
                isFocusable = true
                isTouchable = true
                isOutsideTouchable = true
                // A background drawable is set so outside touches can dismiss the window. The
                // visible rounded, translucent backdrop is drawn by the content layout instead.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                switchVB.contentLayout.background = GradientBackgroundDrawable().apply {
                    setColor(ColorUtils.string2Int("#b2000000"))
                    cornerRadius = SizeUtils.dp2px(8f).toFloat()
                }
                isClippingEnabled = true
                ClickUtil.setOnClickListener(switchVB.closeView) {
                    dismiss()
                }
            }
    }

    /** Closes the tip five seconds after a show. */
    private val autoDismiss = Runnable { addressSwitchPopupWindow.dismiss() }

    /**
     * These let callers query and close the tip without reaching the window itself.
     */
    fun isShowing(): Boolean = addressSwitchPopupWindow.isShowing
    fun dismiss() = addressSwitchPopupWindow.dismiss()

    private fun showPopup(
        window: PopupWindow,
        anchor: View,
        xOffset: Int = 0,
        yOffset: Int = 0
    ) {
        window.showAsDropDown(anchor, xOffset, yOffset)
    }

    fun showSwitchTip(
        view: View,
        lastName: String,
        popStr: String,
        onSwitchListener: (String) -> Unit
    ){
        // A call while the tip is on screen is ignored, so its text and listener are not replaced.
        if (!addressSwitchPopupWindow.isShowing) {
            showPopup(addressSwitchPopupWindow, view)
            // Rebound on every show so the click reports this call's lastName and callback, not
            // those of an earlier show.
            ClickUtil.setOnClickListener(switchVB.switchBackView) {
                AddressSwitchManager.onSwitchBack()
                onSwitchListener.invoke(lastName)
                addressSwitchPopupWindow.dismiss()
            }
            SpanUtils.with(switchVB.tipText)
                .append("已从")
                .append("“$lastName”")
                .setForegroundColor(ColorUtils.getColor(R.color.es_red1))
                .append("切换至")
                .append(popStr).create()
            // The tip closes by itself after five seconds; an earlier show's timer is dropped first
            ThreadUtils.getMainHandler().removeCallbacks(autoDismiss)
            ThreadUtils.getMainHandler().postDelayed(autoDismiss, 5000)
        }
    }

    companion object{
        const val SAVE_TWO_HOUR = "saveTwoHour"
    }

}
