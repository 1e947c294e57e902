/*
 * Wraps a remark editor in a CustomDialog that is sized and created once in init. setRemark fills
 * the editor, puts the cursor at the end and shows the dialog. Confirm passes the editor text to
 * the optional onRemark and dismisses, while Cancel only dismisses. A text-change stream keeps the
 * length counter updated.
 */
package com.ch999.cart.view.dialog

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.ch999.cart.R
import com.ch999.cart.databinding.DialogCartConfirmOrderRemarkBinding
import com.ch999.commonUI.CustomDialog
import com.ch999.jiujibase.util.DrawableUtils
import com.jakewharton.rxbinding.widget.RxTextView
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

internal class RemarkDialog(context: Context, private val onRemark: ((String) -> Unit)?) : CustomDialog(context) {

  /**
   * The binding is inflated at construction so init can wire its views before createDialog.
   */
  val binding = DialogCartConfirmOrderRemarkBinding.inflate(LayoutInflater.from(context))

  init {
    binding.tvCancel.setOnClickListener { dismissDialog() }
    binding.tvConfirm.setOnClickListener {
      onRemark?.invoke(binding.etRemark.text.toString())
      dismissDialog()
    }
    // show the current length against the 100 character limit
    RxTextView.textChanges(binding.etRemark).skip(1)
      .debounce(500, TimeUnit.MILLISECONDS)
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe {
        // With 12 characters the label reads 12/100, and the range 0 to 2 colours only the 12.
        binding.tvRemarkCount.text = DrawableUtils.changeTextColor("${it.length}/100",
          ContextCompat.getColor(
            context, R.color.font_dark), 0, "${it.length}".length)
      }
    val displayMetrics: DisplayMetrics = context.resources.displayMetrics
    setDialogWidth(displayMetrics.widthPixels)
    // On a 2000 px tall screen this gives a height of 1400 px.
    setDialogHeight((displayMetrics.heightPixels * 0.7f).roundToInt())
    setDialogPadding(0)
    setCustomView(binding.root)
    // Sizing and the custom view must be set before this call, and setRemark relies on it having
    // run.
    createDialog()

  }

  fun setRemark(remark: String?) {
    val remark = remark ?: ""
    binding.etRemark.setText(remark)
    binding.etRemark.setSelection(remark.length)
    showDialog()
    // The keyboard opens only for an empty remark, and only after the dialog is shown.
    if (remark.isEmpty()) KeyboardUtils.showSoftInput(binding.etRemark)
  }
}
