package com.ch999.jiujibase.view

import android.graphics.drawable.GradientDrawable

/** The rounded, coloured shape dialogs use as their background. */
class RoundGradientDrawable : GradientDrawable()
