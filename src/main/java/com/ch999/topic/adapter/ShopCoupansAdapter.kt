/*
 * Binds each shop coupon to one row of the coupon layout, copying its limit, title and validity
 * text and showing its price after a currency sign. The received flag decides both whether the
 * received tag shows and which action label appears.
 */
package com.ch999.topic.adapter

import android.view.View
import com.blankj.utilcode.util.SpanUtils
import com.ch999.topic.R
import com.ch999.topic.databinding.ItemShopCouponsBinding
import com.ch999.topic.model.ShopdetailData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShopCoupansAdapter(dataList: List<ShopdetailData.CouponsBean>) :
    BaseQuickAdapter<ShopdetailData.CouponsBean, BaseViewHolder>(R.layout.item_shop_coupons, dataList.toMutableList()){

    override fun convert(holder: BaseViewHolder, item: ShopdetailData.CouponsBean) {
        val binding = ItemShopCouponsBinding.bind(holder.itemView)

        binding.limitPriceView.text = item.limitPrice
        binding.titleView.text = item.title
        binding.effectiveTimeView.text = item.effectiveTime
        SpanUtils.with(binding.priceView)
            .append("¥")
            .setFontSize(20, true)
            .append(item.price)
            .create()
        // Rows are recycled, so visibility is set on both branches to keep a reused row from
        // showing a stale tag.
        binding.receiveTagView.visibility = if (item.isReceiveFlag) View.VISIBLE else View.GONE
        binding.actionView.text = if (item.isReceiveFlag) "立即使用" else "立即领取"

    }
}
