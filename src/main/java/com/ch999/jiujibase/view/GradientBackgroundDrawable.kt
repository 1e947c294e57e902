package com.ch999.jiujibase.view

import android.graphics.drawable.GradientDrawable

/** The shape drawable popups use as their rounded, coloured backdrop. */
class GradientBackgroundDrawable : GradientDrawable()
