package com.ch999.jiujibase.util

import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan

object DrawableUtils {

    /** The text with [start, end) drawn at [sizeDp] dp. */
    @JvmStatic
    fun changeTextSize(text: String, sizeDp: Int, start: Int, end: Int): CharSequence =
        SpannableString(text).apply { setSpan(AbsoluteSizeSpan(sizeDp, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** The text with [start, end) drawn in [color]. */
    @JvmStatic
    fun changeTextColor(text: String, color: Int, start: Int, end: Int): CharSequence =
        SpannableString(text).apply { setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }

    /** A gradient of [colors] along [orientation] with corners of [radius] px. */
    @JvmStatic
    fun createGradientDrawable(radius: Int, orientation: GradientDrawable.Orientation, colors: IntArray): GradientDrawable =
        GradientDrawable(orientation, colors).apply { cornerRadius = radius.toFloat() }
}
