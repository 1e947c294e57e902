/*
 * Binds staff cards for customer service, where each card sets its own width and margins from its
 * position and the item count before its content is filled in. Tapping the staff area opens a mini
 * program page with the parsed user id, and tapping the avatar opens the staff link.
 */
package com.ch999.topic.adapter

import android.view.View
import android.view.ViewGroup
import com.ch999.commonUI.DensityUtils
import com.ch999.jiujibase.data.CustomerServiceBean
import com.ch999.jiujibase.util.ClickUtils
import com.ch999.jiujibase.util.CouponUtils
import com.ch999.jiujibase.util.RouteUtil
import com.ch999.topic.R
import com.ch999.topic.databinding.ItemShopCustomerServiceBannerBinding
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.mylib.utils.ImageLoader
import kotlin.math.roundToInt

class ShopCustomerServiceAdapter(data: MutableList<CustomerServiceBean>) :
    BaseQuickAdapter<CustomerServiceBean, BaseViewHolder>(R.layout.item_shop_customer_service_banner, data) {

    override fun convert(holder: BaseViewHolder, item: CustomerServiceBean) {

        val binding = ItemShopCustomerServiceBannerBinding.bind(holder.itemView)

        binding.root.apply {
            val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
            val adapterContext = this@ShopCustomerServiceAdapter.context
            // The outer edges get 10dp, and two neighbours each give 5dp, so every gap is 10dp.
            val halfGap = DensityUtils.dip2px(adapterContext, 5f)
            val gap = halfGap * 2
            // A single item fills the row; otherwise items are sized from a 375-wide design
            layoutParams.width = if (itemCount == 1) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                (adapterContext.resources.displayMetrics.widthPixels * 305f / 375).roundToInt()
            }
            // Only the last position gets the doubled end margin, and a single item gets doubled
            // margins on both sides.
            layoutParams.marginEnd = if (holder.absoluteAdapterPosition >= itemCount - 1) {
                gap
            } else {
                halfGap
            }
            layoutParams.marginStart = if (holder.absoluteAdapterPosition == 0) {
                gap
            } else {
                halfGap
            }
            // The params are assigned back so the new width and margins take effect on a recycled
            // view.
            setLayoutParams(layoutParams)
        }


        // A missing or non-numeric score shows zero stars.
        binding.ratingBar.rating = item.avgScore?.toFloatOrNull() ?:0f
        binding.usernameView.text = item.username
        binding.serviceNumView.text = "服务 ${item.serviceNum?:"0"}人"
        ClickUtils.setClickListener(binding.staffView) { view: View ->
            CouponUtils.openMiniProgram(
                context,
                if (item.miniPath.isNullOrEmpty()) "pages/member/staff/index" else item.miniPath,
                item.userId?.toIntOrNull() ?: 0,
                0,
                ""
            )
        }
        ImageLoader.loadImage(item.avatar, binding.avatarView, com.ch999.jiujibase.R.mipmap.ic_default_avator)
        ClickUtils.setClickListener(binding.avatarView) { v: View ->
            RouteUtil.openLink(context, item.link)
        }
    }
}
