package com.ch999.lib.tools.base

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** An activity that runs work behind a loading dialog and shows messages as toasts. */
open class BaseUtilActivity : AppCompatActivity() {
    private var loadingDialog: Dialog? = null
    private var loadingText: TextView? = null

    /** Runs [load] in this activity's scope behind the loading dialog; a failure is shown as a message. */
    fun loadWithLoading(keepLoading: Boolean = false, load: suspend (CoroutineScope.() -> Unit)): Job? {
        showLoading(null)
        return lifecycleScope.launch {
            try {
                load()
            } catch (e: Exception) {
                hideLoading()
                // A cancelled load (the screen closed, or the job was cancelled) ends quietly.
                if (e !is CancellationException) showMessage(e.localizedMessage)
                return@launch
            }
            if (!keepLoading) hideLoading()
        }
    }

    fun showMessage(msg: String?) {
        if (!msg.isNullOrEmpty()) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLoading(msg: String?) {
        val dialog = loadingDialog ?: Dialog(this).also { dialog ->
            val text = TextView(this).apply { setTextColor(Color.WHITE) }
            dialog.setContentView(LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(ProgressBar(context))
                addView(text)
            })
            dialog.setCancelable(false)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            loadingText = text
            loadingDialog = dialog
        }
        loadingText?.text = msg
        if (!dialog.isShowing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }
}
