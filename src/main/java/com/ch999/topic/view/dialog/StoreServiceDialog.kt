/*
 * Shows a dialog offering a store phone number and a service number, where tapping a row dials
 * that number and closes the dialog. The constructor builds the dialog once; showPhones then fills
 * the rows and displays it.
 */
package com.ch999.topic.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ScreenUtils
import com.ch999.commonUI.CustomDialog
import com.ch999.jiujibase.util.CouponUtils
import com.ch999.topic.databinding.DialogStoreServicePhoneBinding
import com.scorpio.mylib.Tools.ToolsUtil

class StoreServiceDialog(
val context: Context
) :
    CustomDialog(context) {
    private val binding by lazy {
        DialogStoreServicePhoneBinding.inflate(LayoutInflater.from(context))
    }
    init {
        setDialogWidth(ScreenUtils.getScreenWidth())
        setDialogHeight(LinearLayout.LayoutParams.WRAP_CONTENT)
        setCustomView(binding.root)
        setDialogGravity(Gravity.NO_GRAVITY)
        createDialog()
        binding.tvCancel.setOnClickListener { dismissDialog() }
    }

    fun showPhones(
        storePhone: String?
    ) {
        // Fetched before the store check because a missing store number only cancels the dialog
        // when this number is missing too.
        val servicePhone = CouponUtils.getServicePhone(context)
        if (storePhone.isNullOrEmpty()) {
            if (servicePhone.isNullOrEmpty()) {
                // Neither number is available, so the dialog is never shown for this call.
                return
            }
            binding.llStorePhone.isVisible = false
        } else {
            binding.llStorePhone.isVisible = true
            binding.llStorePhone.setOnClickListener {
                ToolsUtil.callPhone(context, storePhone)
                dismissDialog()
            }
            binding.tvStorePhone.text = storePhone
        }

        // Both branches set visibility, so a repeated call on the same dialog leaves no row from
        // an earlier call showing.
        if (servicePhone.isNullOrEmpty()) {
            binding.llServicePhone.isVisible = false
        } else {
            binding.llServicePhone.isVisible = true
            binding.llServicePhone.setOnClickListener {
                ToolsUtil.callPhone(context, servicePhone)
                dismissDialog()
            }
            binding.tvServicePhone.text = servicePhone
        }

        showDialog()
    }
}
