package com.ch999.home.model.bean

/** One floor of the home feed: its style type, spacing, background and content ([object]). */
class HomeStyleBean {
    var type: Int = 0
    var hasInterval: Boolean = false
    var backgroundPicture: String? = null
    var `object`: Any? = null
}
