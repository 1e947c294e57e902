/*
 * Forces each item's size along the scrolling axis whenever RecyclerView checks its layout params,
 * so items fill the space inside the padding in equal parts.
 */
package com.ch999.jiujibase.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/** A LinearLayoutManager that sizes each item so that [perScreen] items fill the list. */
class LinearLayoutPagerManager(context: Context, orientation: Int, reverseLayout: Boolean, private val perScreen: Float) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun checkLayoutParams(lp: RecyclerView.LayoutParams): Boolean {
        if (orientation == HORIZONTAL) {
            // With a width of 1000 px, 20 px padding on each side and perScreen 2.5, each item is
            // 960 / 2.5 = 384 px wide.
            lp.width = ((width - paddingStart - paddingEnd) / perScreen).roundToInt()
        } else {
            lp.height = ((height - paddingTop - paddingBottom) / perScreen).roundToInt()
        }
        return true
    }
}
