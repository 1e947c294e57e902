/*
 * Mirrors each touch event to a linked layout before handling it here. The forwarded flag stops
 * the linked layout from sending the same event back, which would otherwise recurse between two
 * layouts linked to each other.
 */
package com.ch999.home.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

/** A LinearLayout whose touches also reach a linked layout, so both follow the user's finger. */
class MyLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var otherLinearLayout: MyLinearLayout? = null
    private var forwarded = false

    fun setOtherLinearLayout(other: MyLinearLayout?) {
        otherLinearLayout = other
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val other = otherLinearLayout
        if (other != null && !forwarded) {
            other.forwarded = true
            other.dispatchTouchEvent(ev)
            // Cleared after dispatch so the next event is mirrored again.
            other.forwarded = false
        }
        return super.dispatchTouchEvent(ev)
    }
}
