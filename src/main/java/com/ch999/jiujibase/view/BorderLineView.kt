/*
 * Draws a vertical dashed line centred in the view, with its stroke as wide as the view.
 */
package com.ch999.jiujibase.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The dashed line between a coupon's halves, drawn in the colour given to setBgColor. */
class BorderLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setBgColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.strokeWidth = width.toFloat()
        // Dashes and gaps are both three widths long. A 2 px wide view of height 15 draws dashes
        // from 0 to 6 and from 12 to 15, the last one cut at the height.
        val dash = width * 3f
        var y = 0f
        while (y < height) {
            canvas.drawLine(width / 2f, y, width / 2f, minOf(y + dash, height.toFloat()), paint)
            y += dash * 2
        }
    }
}
