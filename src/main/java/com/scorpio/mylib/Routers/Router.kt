/*
 * Opens a link in whatever app handles it: Builder gathers the URL and context, and go() builds a
 * Router and sends an ACTION_VIEW intent, doing nothing for a null context or a blank URL.
 */
package com.scorpio.mylib.Routers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

/** Opens a link: Builder().url(link).context(context).go(); an empty link opens nothing. */
class Router private constructor(private val url: String?, private val context: Context?) {

    class Builder {
        private var url: String? = null
        private var context: Context? = null

        fun url(url: String?) = apply { this.url = url }
        fun context(context: Context?) = apply { this.context = context }
        fun go() = Router(url, context).go()
    }

    private fun go() {
        val context = context ?: return
        if (url.isNullOrBlank()) return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a context that is not an Activity needs a new task, or Android
        // refuses the start.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
