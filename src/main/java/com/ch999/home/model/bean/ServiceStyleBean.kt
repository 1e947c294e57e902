package com.ch999.home.model.bean

/** One service floor: its style type, title and content. */
class ServiceStyleBean private constructor(val type: Int, val title: String, val content: String) {
    companion object {
        @JvmStatic
        fun getStyleBean(type: Int, title: String, content: String) = ServiceStyleBean(type, title, content)
    }
}
