/*
 * Shows a non-cancellable, centered agreement dialog until the user taps agree. That choice is
 * saved as a boolean through UpdateTracker under a single key, which showIfNotAgreed reads before
 * deciding whether to show the dialog at all.
 */
package tools.agreement

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.ch999.lib.jiujicache.UpdateTracker
import com.ch999.lib.tools.databinding.ToolsDialogAgreementBinding
import kotlin.math.roundToInt

class AgreementDialog(context: Context) : Dialog(context) {

    private val binding = ToolsDialogAgreementBinding.inflate(LayoutInflater.from(context))
    private val agreementKey = "key_tools_agreement"

    init {
        // Content width is 80% of the screen width, rounded; for example, a 1080 px wide screen
        // gives 864 px.
        val width = (context.resources.displayMetrics.widthPixels * 0.8f).roundToInt()
        val layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root, layoutParams)
        // Back press and outside touches are both disabled, so within this class the agree handler
        // is the only path that closes the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window!!.decorView.setPadding(0, 0, 0, 0)
        window!!.setGravity(Gravity.CENTER)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.agree.setOnClickListener(::onAgreeClick)
    }

    private fun onAgreeClick(v: View) {
        // Saved before dismissing, so later showIfNotAgreed calls return early.
        UpdateTracker.putBoolean(agreementKey, true)
        dismiss()
    }

    fun showIfNotAgreed() {
        // A missing key counts as not agreed, so the first call always shows the dialog.
        val isAgreement = UpdateTracker.getBoolean(agreementKey, false)
        if (isAgreement) return
        show()
    }
}
