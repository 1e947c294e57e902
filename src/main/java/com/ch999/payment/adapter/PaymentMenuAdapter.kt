/*
 * Binds payment method rows and tracks which row is checked. refreshItems stores the checked
 * position and the clickable flag before handing the list to setList. convert then picks the checked
 * row either by that position or, when the position is -1, by each item's isSelected flag, and it
 * passes the checked item to the listener. setWhiteState changes how the row with id 6 is drawn
 * and rebinds every row.
 */
package com.ch999.payment.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.ch999.payment.R
import com.ch999.payment.databinding.ItemPayMethodBinding
import com.ch999.payment.model.bean.PaymentDetailData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.mylib.utils.ImageLoader

class PaymentMenuAdapter : BaseQuickAdapter<PaymentDetailData.PaymentBean, BaseViewHolder>(
    R.layout.item_pay_method
) {
    private var listener: OnPaymentSelectedListener? = null
    /**
     * A value of -1 means no position was given, so convert falls back to each item's isSelected
     * flag.
     */
    private var mClickItem = -1
    var isWhiteBoolean = true
        private set
    private var whiteTypeText: String? = null

    /**
     * When false, convert draws every row unchecked and never calls the listener.
     */
    private var clickable = true

    /**
     * Stores click and clickable before calling setList, so that rows bound afterwards read the new
     * values.
     */
    fun refreshItems(
        list: List<PaymentDetailData.PaymentBean>?,
        click: Int,
        clickable : Boolean
    ) {
        mClickItem = click
        this.clickable = clickable
        setList(list)
    }

    override fun convert(
        holder: BaseViewHolder,
        item: PaymentDetailData.PaymentBean
    ) {
        val binding = ItemPayMethodBinding.bind(holder.itemView)
        val position = holder.absoluteAdapterPosition
        if (item.isInterestFreeFlag) {
            binding.interestFreeTag.visibility = View.VISIBLE
        } else {
            binding.interestFreeTag.visibility = View.GONE
        }
        binding.tvName.text = item.getName()
        ImageLoader.loadImage(item.icon, binding.ivIcon)
        if (clickable){
            if (mClickItem != -1) {
                // For example, refreshItems(list, 2, true) checks only the row at position 2 and
                // passes its item to the listener. This happens on every bind of that row, so the
                // listener can fire more than once for the same item.
                if (position == mClickItem) {
                    binding.cbSelect.isChecked = true
                    binding.cbSelect.background = ContextCompat.getDrawable(context, R.mipmap.ic_check_red)
                    if (listener != null) {
                        listener!!.onSelected(item)
                    }
                } else {
                    binding.cbSelect.isChecked = false
                    binding.cbSelect.background =
                        ContextCompat.getDrawable(context, R.mipmap.icon_check_false_cart)
                }
            } else {
                if (item.isSelected) {
                    binding.cbSelect.isChecked = true
                    binding.cbSelect.background = ContextCompat.getDrawable(context, R.mipmap.ic_check_red)
                    if (listener != null) {
                        listener!!.onSelected(item)
                    }
                } else {
                    binding.cbSelect.isChecked = false
                    binding.cbSelect.background =
                        ContextCompat.getDrawable(context, R.mipmap.icon_check_false_cart)
                }
            }
        }else{
            binding.cbSelect.isChecked = false
            binding.cbSelect.background =
                ContextCompat.getDrawable(context, R.mipmap.icon_check_false_cart)
        }

        // INVISIBLE rather than GONE keeps the option text's space in the layout for unchecked
        // rows.
        binding.tvOption.visibility = if (binding.cbSelect.isChecked) View.VISIBLE else View.INVISIBLE

        val option = item.option
        // Cleared first because rows are reused, so a row whose item has no selected option would
        // otherwise keep an earlier title.
        binding.tvOption.text = ""
        option?.item?.let { itemX ->
            if (itemX.isNotEmpty()) {
                // If several entries are selected, the last one's title is the one that remains.
                option.item.forEach {
                    if (it.isSelected)
                        binding.tvOption.text = it.title
                }
            }
        }

        // This runs after the option loop, so for id 6 it overrides any option title:
        // whiteTypeText is shown when isWhiteBoolean is false, and the text is emptied otherwise.
        // Only that case hides the check box; rows are reused, so every other bind shows it again.
        binding.cbSelect.visibility = View.VISIBLE
        if (item.id == 6) {
            if (!isWhiteBoolean) {
                binding.cbSelect.visibility = View.GONE
                binding.tvOption.text = whiteTypeText
            } else {
                binding.tvOption.text = ""
            }
        }

        // With 4 items, positions 0 to 2 show the divider and position 3 hides it.
        binding.viewLine.visibility = if (position < itemCount - 1) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    fun setWhiteState(isWhite: Boolean, typeText: String?) {
        isWhiteBoolean = isWhite
        this.whiteTypeText = typeText
        // Rebinds all rows so that the id 6 row picks up the new state.
        notifyDataSetChanged()
    }

    interface OnPaymentSelectedListener {
        fun onSelected(item: PaymentDetailData.PaymentBean)
    }

    /**
     * Passing null clears the listener, so selections are no longer reported.
     */
    fun setOnPaymentSelectedListener(listener: OnPaymentSelectedListener?) {
        this.listener = listener
    }
}
