package com.ch999.jiujibase.view

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.ch999.jiujibase.R

/** The footer a horizontal list shows while the user slides past its end: "slide for more". */
class ScSlideToLoadMoreFooter(context: Context) : TextView(context) {
    init {
        setText(R.string.slide_to_load_more)
        setTextColor(Color.parseColor("#999999"))
        textSize = 11f
        gravity = Gravity.CENTER
        setEms(1)
    }
}
