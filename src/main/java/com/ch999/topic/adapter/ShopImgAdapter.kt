/*
 * Binds each picture URL by loading it into the row's ivShopImg view through ImageLoader, with
 * rows inflated from R.layout.item_shop_img.
 */
package com.ch999.topic.adapter

import android.widget.ImageView
import com.ch999.topic.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scorpio.mylib.utils.ImageLoader

/** A row per shop picture URL. */
class ShopImgAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_shop_img) {
    override fun convert(holder: BaseViewHolder, item: String) {
        ImageLoader.loadImage(item, holder.getView<ImageView>(R.id.ivShopImg))
    }
}
