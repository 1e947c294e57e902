/*
 * Renders store history entries as a vertical timeline, each row showing an entry's time and
 * content, with the connector line above the first row and below the last row hidden.
 */
package com.ch999.topic.adapter

import android.view.View
import com.ch999.topic.R
import com.ch999.topic.databinding.ItemShopHistoryBinding
import com.ch999.topic.model.ShopdetailData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ShopNewHistoryAdapter : BaseQuickAdapter<ShopdetailData.HistoryBean, BaseViewHolder>(R.layout.item_shop_history) {
    override fun convert(holder: BaseViewHolder, item: ShopdetailData.HistoryBean) {
        val binding = ItemShopHistoryBinding.bind(holder.itemView)
        // The last item hides the lower timeline line, the first item hides the upper one
        binding.viewBottomLine.visibility =
            if (getItemPosition(item) == data.lastIndex) View.INVISIBLE else View.VISIBLE
        // The top line is GONE and frees its space, while the bottom one stays INVISIBLE; a
        // single-item list hides both.
        binding.viewTopLine.visibility = if (getItemPosition(item)==0) View.GONE else View.VISIBLE
        binding.tvTime.text = item.time
        binding.tvContent.text = item.content

    }
}
