package com.ch999.jiujibase.util

import android.graphics.Color
import java.math.RoundingMode

object CouponUtils {

    /** A price to at most two decimals, without trailing zeros: "12.50" gives "12.5". */
    @JvmStatic
    fun formatPrice(price: String?): String {
        val value = price?.toBigDecimalOrNull() ?: return price.orEmpty()
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }

    /** The colour a text such as "#F21C1C" names, or [fallback] when it names none. */
    @JvmStatic
    fun parseColor(text: String?, fallback: Int): Int =
        try {
            Color.parseColor(text)
        } catch (e: RuntimeException) {
            fallback
        }

    /** [color] with its alpha set to [alpha] (0 to 1). */
    @JvmStatic
    fun alphaColor(color: Int, alpha: Float): Int = (color and 0xFFFFFF) or ((alpha * 255).toInt() shl 24)

    /** The number in [text], or 0. */
    @JvmStatic
    fun parseDouble(text: String?): Double = text?.trim()?.toDoubleOrNull() ?: 0.0
}
