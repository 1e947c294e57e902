/*
 * Opens the phone dialler with the number after "tel:" filled in, adding the new-task flag when
 * the context is not an Activity so that the start is allowed.
 */
package com.scorpio.mylib.Tools

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object ToolsUtil {
    /** Opens the dialler with [phone] filled in. */
    @JvmStatic
    fun callPhone(context: Context, phone: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
