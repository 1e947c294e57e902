package com.scorpio.mylib.utils

import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads an image URL into a view through Glide, showing [placeholderRes] until it arrives. */
object ImageLoader {
    @JvmStatic
    @JvmOverloads
    fun loadImage(url: String?, imageView: ImageView, placeholderRes: Int = 0) {
        Glide.with(imageView).load(url).placeholder(placeholderRes).error(placeholderRes).into(imageView)
    }
}
