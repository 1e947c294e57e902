package com.ch999.jiujibase.util

import android.content.Context
import com.scorpio.mylib.Routers.Router

object RouteUtil {
    /** Opens [link] through the Router; an empty link opens nothing. */
    @JvmStatic
    fun openLink(context: Context, link: String?) = Router.Builder().url(link).context(context).go()
}
