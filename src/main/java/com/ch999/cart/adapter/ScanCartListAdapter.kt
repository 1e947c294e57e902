/*
 * Renders each basket entry of a scanned cart as a row with image, name, formatted price, quantity
 * and a check toggle. Tapping the check icon flips the item's checked flag in place, redraws the
 * list, then reports the basket id and its new state to the constructor callback so the owner can
 * sync selection.
 */
package com.ch999.cart.adapter

import com.ch999.cart.R
import com.ch999.cart.databinding.ItemScanCartProductBinding
import com.ch999.cart.model.ScanCartListBean
import com.ch999.jiujibase.util.CouponUtils
import com.ch999.jiujibase.util.DrawableUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.mylib.utils.ImageLoader

/**
 * The callback receives the basket id and the already flipped checked value.
 */
internal class ScanCartListAdapter(val callback: (Int, Boolean) -> Unit) : BaseQuickAdapter<ScanCartListBean.Basket, BaseViewHolder>(R.layout.item_scan_cart_product) {
    override fun convert(holder: BaseViewHolder, item: ScanCartListBean.Basket) {
        val binding = ItemScanCartProductBinding.bind(holder.itemView)
        ImageLoader.loadImage(item.imagePath, binding.ivProduct)
        binding.tvName.text = item.name
        // A price such as 12.5 is formatted and prefixed to give a text like ¥12.5, and the size
        // range starts at index 1 so the ¥ at index 0 keeps its layout size.
        CouponUtils.formatPrice(item.price.toString()).let {
            "¥$it".let {
                // enlarge the amount after the currency sign
                binding.tvPrice.text = DrawableUtils.changeTextSize(it, 18, 1, it.length)
            }
        }
        binding.tvCount.text = "x${item.count}"
        binding.ivCheck.setImageResource(if (item.checked) R.mipmap.icon_check_true_cart else R.mipmap.icon_check_false_cart)
        binding.ivCheck.setOnClickListener {
            item.checked = !item.checked
            // The flag changes before the full rebind, so the redrawn row shows the new icon.
            notifyDataSetChanged()
            callback.invoke(item.id, item.checked)
        }
    }
}
