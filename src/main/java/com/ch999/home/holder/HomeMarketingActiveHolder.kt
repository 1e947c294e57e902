/*
 * Renders a marketing block for the home feed as a banner whose pages each show two entries.
 * bindData loads the block's background, casts the block's object to a product list, splits it
 * into pairs and hands the pairs to ActiveBannerAdapter, which binds one pair per page. Type 56
 * binds each slot with bindProductItem and its tag button; every other type binds the slots as
 * plain images. initViews must run before bindData, because binding is null until then and
 * bindData would skip everything.
 */
package com.ch999.home.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ch999.home.R
import com.ch999.home.databinding.ItemHomestyleMarketingActiveBinding
import com.ch999.home.databinding.ItemHomestyleMarketingActiveChildBinding
import com.ch999.home.holder.base.BaseHolder
import com.ch999.home.model.bean.CommonProductBean
import com.ch999.home.model.bean.HomeStyleBean
import com.ch999.jiujibase.view.RoundButton
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gcssloop.widget.RCImageView
import com.scorpio.mylib.Routers.Router
import com.scorpio.mylib.utils.ImageLoader
import com.youth.banner.adapter.BannerAdapter

class HomeMarketingActiveHolder(itemView: View) : BaseHolder<HomeStyleBean>(itemView) {
    /**
     * Assigned only in initViews; while it is null, the apply block in bindData is skipped.
     */
    private var binding: ItemHomestyleMarketingActiveBinding? = null
    /**
     * Each data element is one banner page holding up to two products, as produced by chunked(2)
     * in bindData.
     */
    private class ActiveBannerAdapter(val context: Context, val type: Int, mDatas: List<List<CommonProductBean>>) :
        BannerAdapter<List<CommonProductBean>, ActiveBannerAdapter.BannerViewHolder>(mDatas) {
        class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val binding: ItemHomestyleMarketingActiveChildBinding =
                ItemHomestyleMarketingActiveChildBinding.bind(view)
        }

        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
            return BannerViewHolder(
                LayoutInflater.from(context).inflate(
                    R.layout.item_homestyle_marketing_active_child, parent, false
                )
            )
        }

        override fun onBindView(
            holder: BannerViewHolder,
            data: List<CommonProductBean>,
            position: Int,
            size: Int
        ) {
            // Each product slot passes its own tag button.
            if (type == 56) {
                bindProductItem(
                    0, holder.binding.activityOneLayout, holder.binding.purchaseOneTag,
                    holder.binding.purchaseOneRv, data
                )
                bindProductItem(
                    1, holder.binding.activeTwoLayout, holder.binding.purchaseTwoTag,
                    holder.binding.purchaseTwoRv, data
                )
            } else {
                bindImageItem(0, holder.binding.activityOneLayout, holder.binding.purchaseOneRv, data)
                bindImageItem(1, holder.binding.activeTwoLayout, holder.binding.purchaseTwoRv, data)
            }
        }

        /**
         * The slot is made INVISIBLE rather than GONE, so it keeps its space; on a final page with
         * one entry, index 1 has no item and slot two stays blank. The image tag and the click
         * link become null in that case.
         */
        private fun bindImageItem(
            index: Int,
            view: View,
            imageView: RCImageView,
            data: List<CommonProductBean>
        ) {
            val item = data.getOrNull(index)
            view.visibility = if (item == null) View.INVISIBLE else View.VISIBLE
            imageView.tag = item?.id
            ImageLoader.loadImage(item?.imagePath, imageView)
            view.setOnClickListener {
                Router.Builder().url(item?.link).context(context).go()
            }
        }

        /**
         * An entry without products shows its own picture and link; this branch never changes the
         * button's visibility or text.
         */
        private fun bindProductItem(
            index: Int,
            view: View,
            button: RoundButton,
            imageView: RCImageView,
            data: List<CommonProductBean>
        ) {
            val item = data.getOrNull(index)
            if (item != null && item.product.isNullOrEmpty()) {
                view.visibility = View.VISIBLE
                ImageLoader.loadImage(item.imagePath, imageView)
                view.setOnClickListener {
                    Router.Builder().url(item.link).context(context).go()
                }
            } else {
                // A missing entry makes the slot invisible with its button hidden; otherwise the
                // entry's first product gives the picture, the tag text and the link.
                val product = data.getOrNull(index)?.product?.get(0)
                view.visibility = if (product == null) View.INVISIBLE else View.VISIBLE
                button.visibility =
                    if (product == null || product.title.isNullOrEmpty()) View.GONE else View.VISIBLE
                button.text = product?.title
                ImageLoader.loadImage(product?.imagePath, imageView)
                view.setOnClickListener {
                    Router.Builder().url(product?.link)
                        .context(context).go()
                }
            }
        }

    }

    /**
     * Holds the full list from the most recent successful bind, before it is split into pages.
     */
    private var contents: List<CommonProductBean>? = null

    override fun initViews(itemView: View) {
        binding = ItemHomestyleMarketingActiveBinding.bind(itemView)
    }

    override fun bindData(data: HomeStyleBean) {
        binding?.apply {
            ImageLoader.loadImage(data.backgroundPicture, backgroundImage)
            // as? yields null when object is not a List, which leaves the banner untouched. The
            // element type is not checked at runtime.
            val items = data.`object` as? List<CommonProductBean>
            if (items != null) {
                // Two items per banner page
                val list = ArrayList<List<CommonProductBean>>()
                // Pairs the items for the pages; for example, 5 items become pages of sizes 2, 2
                // and 1.
                list.addAll(items.chunked(2))
                contents = items

                banner.setAdapter(
                    ActiveBannerAdapter(
                        itemView.context,
                        data.type,
                        list,
                    )
                )
                // With swiping off, pages change only through auto looping.
                banner.setUserInputEnabled(false)
                // A single page, from one or two items, does not loop.
                banner.isAutoLoop(list.size > 1)
            }
        }
    }

    companion object {
        /**
         * Inflates without attaching to parent, because the RecyclerView attaches the returned
         * holder itself.
         */
        fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): BaseViewHolder {
            return HomeMarketingActiveHolder(
                layoutInflater.inflate(
                R.layout.item_homestyle_marketing_active,
                parent,
                false
            )
            )
        }
    }
}
