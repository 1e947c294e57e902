/*
 * Computes an item width on each call: half of the screen width minus 16 dp.
 */
package com.ch999.home.adapter.viewHolder

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils

object ItemWidthSupplier : (() -> Int) {
    override fun invoke(): Int {
        return ScreenUtils.getScreenWidth() / 2 - SizeUtils.dp2px(16f)
    }
}
