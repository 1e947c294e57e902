/*
 * Computes an item width on each call: half of b1_2.g() minus f1_2.b(16f).
 */
package com.ch999.home.adapter.viewHolder

import com.blankj.utilcode.util.b1_2
import com.blankj.utilcode.util.f1_2

object ItemWidthSupplier : (() -> Int) {
    override fun invoke(): Int {
        return b1_2.g() / 2 - f1_2.b(16f)
    }
}
