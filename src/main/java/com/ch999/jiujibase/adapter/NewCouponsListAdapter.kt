/*
 * Shows coupons in a list, styles each card from the colors the coupon carries, and tracks which
 * coupons are selected, keyed by coupon code. The constructor copies the initial list into
 * couponList and sets an empty view. updateData and selectUsableAndGetTotal rebuild from
 * couponList (updateData after dropping the old selection), put every coupon flagged isUse into
 * the selection and return their summed price. A tap on an enabled card toggles it as the only
 * selected coupon, redraws every row and passes the live selection map to the registered listener.
 * The click listener must be set before taps have any effect.
 */
package com.ch999.jiujibase.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ch999.commonUI.DensityUtils
import com.ch999.jiujibase.R
import com.ch999.jiujibase.databinding.ItemCouponsNewListBinding
import com.ch999.jiujibase.databinding.LayoutCouponListEmptyBinding
import com.ch999.jiujibase.model.CouponBean
import com.ch999.jiujibase.util.CouponUtils
import com.ch999.jiujibase.util.DrawableUtils
import com.ch999.lib.view.gray.ViewGrayUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.mylib.Tools.StringTools

class NewCouponsListAdapter(context: Context, list: List<CouponBean.ListBean>?, isFromCart: Boolean) :
    BaseQuickAdapter<CouponBean.ListBean, BaseViewHolder>(R.layout.item_coupons_new_list, null) {
    /**
     * Master copy of the coupons that the totals and counts are computed from; the adapter's own
     * data list is cleared and refilled from it.
     */
    private var couponList: MutableList<CouponBean.ListBean> = ArrayList()
    /**
     * Selected coupons keyed by code, so one code appears at most once; the same map instance is
     * handed to the click listener.
     */
    private val selectData: HashMap<String, CouponBean.ListBean> = HashMap()
    private var lightRedColor: Int = 0
    private var redColor: Int = 0
    private var onItemClickListener: ((HashMap<String, CouponBean.ListBean>) -> Unit)? = null
    /**
     * Shared by all rows, so one tap blocks taps on every row for 500 ms, not only on the tapped
     * one.
     */
    private var clickEnabled: Boolean = true
    private var onlyUsable: Boolean = false

    init {
        lightRedColor = Color.parseColor("#FFE5E5")
        redColor = Color.parseColor("#F21C1C")
        if(list != null) {
            couponList.addAll(list)
        }
        onlyUsable = isFromCart
        val layoutEmpty = LayoutCouponListEmptyBinding.inflate(LayoutInflater.from(context))
        layoutEmpty.getRoot().setGravity(Gravity.CENTER_HORIZONTAL)
        val layoutParams = layoutEmpty.ivEmpty.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = DensityUtils.dip2px(context, 109f)
        // The empty text depends on the cart flag: "no usable coupons" from the cart, otherwise
        // "no related coupons".
        layoutEmpty.tvEmpty.setText(if (isFromCart) "暂无可用优惠券" else "暂无相关优惠券")
        setEmptyView(layoutEmpty.getRoot())
    }

    override fun convert(holder: BaseViewHolder, item: CouponBean.ListBean) {
        val binding = ItemCouponsNewListBinding.bind(holder.itemView)
        binding.tvPrice.setText("${item.price}")
        binding.tvLimitPrice.setText(item.limitPriceStr)
        binding.tvTypeName.setText(item.type.name)
        if (!StringTools.isEmpty(item.type.largeName)) {
            binding.tvLargeName.setVisibility(View.VISIBLE)
            binding.tvLargeName.setText(item.type.largeName)
        } else {
            binding.tvLargeName.setVisibility(View.GONE)
        }
        // The card-bottom color also fills the row root, so the card edge matches the gradient's
        // right end; white is the fallback for a missing or bad color.
        val bottomColor = CouponUtils.parseColor(item.youHuiMaColorV1.cardDownColor, Color.WHITE)
        val fontColor = CouponUtils.parseColor(item.youHuiMaColorV1.subLabelColor, redColor)
        binding.tvLargeName.setBackgroundColor(CouponUtils.parseColor(item.youHuiMaColorV1.labelColor, redColor))
        binding.tvTypeName.setBackgroundColor(CouponUtils.alphaColor(fontColor, 0.1f))
        binding.tvTypeName.setTextColor(fontColor)
        binding.layoutCouponBg.background = DrawableUtils.createGradientDrawable(
            0,
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(
                CouponUtils.parseColor(item.youHuiMaColorV1.cardUpColor, Color.WHITE),
                bottomColor
            )
        )
        binding.borderLine.setBgColor(
            CouponUtils.parseColor(
                item.youHuiMaColorV1.borderLineColor,
                lightRedColor
            )
        )
        binding.root.setBackgroundColor(bottomColor)
        val layoutParams = binding.root.getLayoutParams() as ViewGroup.MarginLayoutParams
        // Only the last row gets a 10 dp bottom margin; with 5 items, position 4 gets 10 dp and
        // positions 0 to 3 get 0.
        layoutParams.bottomMargin =
            if (holder.absoluteAdapterPosition < itemCount - 1) 0 else DensityUtils.dip2px(
                context,
                10f
            )
        binding.root.setLayoutParams(layoutParams)
        val list: List<String> = item.limit
        val size = list.size
        // With limits ["a","b","c"], tvLimitLast shows "c" and tvLimit shows "a,b"; the substring
        // drops the trailing comma the loop adds. Rows are reused, so tvLimitLast is hidden first.
        binding.tvLimitLast.setVisibility(View.GONE)
        if (size > 1) {
            binding.tvLimitLast.setVisibility(View.VISIBLE)
            binding.tvLimitLast.setText(list.get(size - 1))
            val builder = StringBuilder()
            val sub: List<String?> = list.subList(0, size - 1)
            for (bean in sub) {
                builder.append(bean)
                builder.append(",")
            }
            binding.tvLimit.setText(builder.substring(0, builder.length - 1))
        } else if (size > 0) {
            binding.tvLimit.setText(list.get(0))
        } else {
            // With no limit entries, a disabled coupon shows its disableInfo in the limit slot.
            if (item.isEnable) {
                binding.tvLimit.setText("")
            } else {
                binding.tvLimit.setText(item.disableInfo)
            }
        }
        // Set on every bind because views are recycled; the disabled branch below removes it
        // again.
        holder.itemView.setOnClickListener { v -> handleItemClick(holder, item, v) }
        if (item.isEnable) {
            ViewGrayUtils.unGray(binding.root)
            binding.ivCheck.setVisibility(View.VISIBLE)
            // Recomputed on each bind, which is why handleItemClick redraws every row after
            // changing the selection.
            if (selectData.size > 0 && selectData.containsKey(item.code)) {
                binding.ivCheck.setImageResource(R.mipmap.icon_check_true_cart)
            } else {
                binding.ivCheck.setImageResource(R.mipmap.iv_none_check)
            }
            binding.root.setAlpha(1f)
        } else {
            ViewGrayUtils.gray(binding.root)
            binding.ivCheck.setVisibility(View.GONE)
            holder.itemView.setOnClickListener(null)
            binding.root.setAlpha(0.6f)
        }
    }

    private fun handleItemClick(holder: BaseViewHolder, item: CouponBean.ListBean, v: View?) {
        if (onItemClickListener != null && clickEnabled) {
            // Ignore repeated taps for 500 ms
            clickEnabled = false
            holder.itemView.setEnabled(false)
            holder.itemView.postDelayed({ enableItemClick(holder) }, 500)

            // Tapping the selected coupon deselects it; tapping another clears the map first, so
            // taps leave at most one coupon selected.
            if (selectData.containsKey(item.code)) {
                selectData.remove(item.code)
            } else {
                selectData.clear()
                selectData.put(item.code, item)
            }
            notifyDataSetChanged()
            onItemClickListener?.invoke(selectData)
        }
    }

    private fun enableItemClick(holder: BaseViewHolder) {
        holder.itemView.setEnabled(true)
        clickEnabled = true
    }

    /**
     * Sums parsed prices of coupons whose isUse is set and adds their codes to selectData without
     * clearing it, so earlier selections stay. With two such coupons priced 5 and 10, it returns
     * 15.0.
     */
    fun selectUsableAndGetTotal(onlyUsable: Boolean): Double {
        this.onlyUsable = onlyUsable
        this.data.clear()
        var totalPrice = 0.0
        for (bean in couponList) {
            if (bean.isUse) {
                totalPrice += CouponUtils.parseDouble(bean.price)
                selectData.put(bean.code, bean)
            }
        }
        setList(couponList)
        return totalPrice
    }


    fun getUsableCount(): Int {
        var count = 0
        for (bean in couponList) {
            if (bean.isUse) count++
        }
        return count
    }

    fun setOnItemClickListener(listener: ((HashMap<String, CouponBean.ListBean>) -> Unit)?) {
        this.onItemClickListener = listener
    }

    fun getSelectedCodes(): String {
        // Keys come in HashMap iteration order, so the code order is not fixed; an empty selection
        // returns an empty string.
        val keys: Set<String> = selectData.keys
        val builder = StringBuilder()
        for (key in keys) {
            if (builder.length == 0) builder.append(key)
            else builder.append("," + key)
        }
        return builder.toString()
    }

    /**
     * A null list leaves couponList empty; the old selection is dropped, and the stored onlyUsable
     * flag is passed back into selectUsableAndGetTotal.
     */
    fun updateData(data: List<CouponBean.ListBean>?): Double {
        couponList.clear()
        selectData.clear()
        if(data != null) {
            couponList.addAll(data)
        }
        return selectUsableAndGetTotal(onlyUsable)
    }
}
