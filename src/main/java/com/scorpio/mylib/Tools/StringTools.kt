package com.scorpio.mylib.Tools

object StringTools {
    /** True for null, "" and "null". */
    @JvmStatic
    fun isEmpty(text: String?): Boolean = text.isNullOrEmpty() || text == "null"
}
