package com.ch999.commonUI

import android.content.Context

object DensityUtils {
    /** [dp] in pixels on this screen, rounded. */
    @JvmStatic
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = dip2px(context, dp)
}
