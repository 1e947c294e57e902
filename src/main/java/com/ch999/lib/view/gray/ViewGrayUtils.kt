/*
 * Turns a view grey by drawing it through a hardware layer whose paint removes all colour
 * saturation; unGray drops the layer and its filter.
 */
package com.ch999.lib.view.gray

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View

/** Draws a view in grey, or in colour again. */
object ViewGrayUtils {
    @JvmStatic
    fun gray(view: View) {
        val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
    }

    @JvmStatic
    fun unGray(view: View) {
        view.setLayerType(View.LAYER_TYPE_NONE, null)
    }
}
