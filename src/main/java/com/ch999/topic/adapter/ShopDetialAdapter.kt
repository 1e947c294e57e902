/*
 * Renders a shop-detail screen as a list of mixed sections. Each item's itemType, from 1 to 5,
 * picks a layout, and an overloaded setData, chosen by the item's data class, fills it. The
 * coupon, history, image and customer-service sections each hold a nested RecyclerView. Except for
 * customer service, that nested list is set up once per view and then reused on later binds.
 * updateShop must run before image taps or the customer-service dialog are used, because both read
 * the shop it stores. Coupon taps that still need claiming go to the listener given to
 * setCouponSelectListener.
 */
package com.ch999.topic.adapter

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.SpanUtils
import com.ch999.jiujibase.util.RouteUtil
import com.ch999.jiujibase.util.clickWithInterval
import com.ch999.jiujibase.view.CustomerServiceListDialog
import com.ch999.jiujibase.view.LinearLayoutPagerManager
import com.ch999.jiujibase.view.ScSlideToLoadMoreFooter
import com.ch999.topic.R
import com.ch999.topic.databinding.ItemLayoutContentListBinding
import com.ch999.topic.databinding.ItemParkingNativeBinding
import com.ch999.topic.databinding.ItemShopCustomerServiceBinding
import com.ch999.topic.databinding.ItemShopHistoryListBinding
import com.ch999.topic.model.CouponsData
import com.ch999.topic.model.CustomServiceData
import com.ch999.topic.model.NativeData
import com.ch999.topic.model.ShopHistoryData
import com.ch999.topic.model.ShopImgData
import com.ch999.topic.model.ShopdetailData
import com.ch999.topic.view.page.ShowShopDetailPicActivity
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal

class ShopDetialAdapter(dataList: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(dataList) {
    /**
     * Stays empty until updateShop runs, and is read only when the customer-service dialog is
     * first built.
     */
    private var shopId = ""
    /**
     * Null until updateShop runs; image taps do nothing while it is null or while its mainImg is
     * empty.
     */
    private var shopData: ShopdetailData? = null
    /**
     * Receives the code of an unclaimed coupon. When no listener is set, such taps are dropped.
     */
    private var couponSelectListener: ((String) -> Unit)? = null

    init {
        addItemType(1,R.layout.item_parking_native)
        // Types 2 and 3 share one layout and differ only in which setData overload fills it.
        addItemType(2,R.layout.item_shop_history_list)
        addItemType(3,R.layout.item_shop_history_list)
        addItemType(4,R.layout.item_layout_content_list)
        addItemType(5,R.layout.item_shop_customer_service)
    }

    /**
     * Each branch binds the generated view binding to the holder's existing itemView and passes
     * it, with the item, to the matching setData overload. In types 1 to 4, an item of another
     * class is skipped.
     */
    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            1 -> {
                (item as? NativeData)?.let { data ->
                    val binding = ItemParkingNativeBinding.bind(holder.itemView)
                    setData(data,binding)
                }
            }
            2 -> {
                (item as? CouponsData)?.let { data ->
                    val binding = ItemShopHistoryListBinding.bind(holder.itemView)
                    setData(data,binding)
                }
            }
            3 -> {
                (item as? ShopHistoryData)?.let { data ->
                    val binding = ItemShopHistoryListBinding.bind(holder.itemView)
                    setData(data,binding)
                }
            }
            4 -> {
                (item as? ShopImgData)?.let { data ->
                    val binding = ItemLayoutContentListBinding.bind(holder.itemView)
                    setData(data,binding)
                }
            }
            5 -> {
                val data = item as CustomServiceData
                val binding = ItemShopCustomerServiceBinding.bind(holder.itemView)
                setData(data,binding)
            }
        }
    }

    fun setCouponSelectListener(listener: ((String) -> Unit)?) {
        couponSelectListener = listener
    }

    /**
     * Keeps the int id as a string, because the customer-service dialog takes it in that form.
     */
    fun updateShop(shopId:Int, shopData: ShopdetailData){
        this.shopId = shopId.toString()
        this.shopData = shopData
    }

    /**
     * Sets up the horizontal container so that sliding past the end runs click. When isSlide is
     * false the container is disabled, so the slide never fires.
     */
    private fun setSlideRefresh(refreshLayout: SmartRefreshHorizontal, isSlide: Boolean, click: () -> Unit) {
        refreshLayout.setRefreshFooter(ScSlideToLoadMoreFooter(context))
        refreshLayout.isEnabled = isSlide
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(isSlide)
        refreshLayout.setEnableAutoLoadMore(false)
        refreshLayout.setOnLoadMoreListener {
            click()
            refreshLayout.finishLoadMore()
        }
    }

    /**
     * Builds two lines of styled text: the title at size 14 in the dark colour, then nativeFun at
     * size 12 in grey. The "\n" prefix starts the second line.
     */
    private fun setData(data: NativeData, binding: ItemParkingNativeBinding){
        SpanUtils.with(binding.tvContent).append(data.title)
            .setForegroundColor(ColorUtils.getColor(R.color.font_dark)).setFontSize(14, true).setBold().append("\n${data.nativeFun}")
            .setFontSize(12, true).setForegroundColor(ColorUtils.getColor(R.color.color_999)).create()
        // The button forwards to the root's click, so both open data.link through one handler.
        binding.btnMore.clickWithInterval {
            binding.root.performClick()
        }
        binding.root.clickWithInterval {
            RouteUtil.openLink(context, data.link)
        }
        binding.root.setBackgroundResource(R.drawable.store_white_corner_bg)
    }

    private fun setData(data: CouponsData, binding: ItemShopHistoryListBinding) {
        // Each gravity change applies only when the params really are LinearLayout params;
        // otherwise it is silently skipped.
        binding.header.tvMore.layoutParams.let { it as? LinearLayout.LayoutParams }?.let {
            it.gravity = Gravity.BOTTOM
        }
        binding.header.tvTitle.layoutParams.let { it as? LinearLayout.LayoutParams }?.let {
            it.gravity = Gravity.BOTTOM
        }
        binding.header.root.layoutParams = binding.header.root.layoutParams.apply {
            // The header is 36 dp high.
            height = SizeUtils.dp2px(36f)
        }
        binding.header.tvTitle.text = data.title
        binding.header.tvMore.text = data.nativeFun
        binding.header.root.clickWithInterval { RouteUtil.openLink(context, data.moreLink) }
        // A null layout manager marks a view that has not been set up. The nested adapter is built
        // only then, and later binds hand the new couponsList to the existing adapter.
        if (binding.recyclerView.layoutManager == null) {
            binding.recyclerView.isNestedScrollingEnabled = false
            binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding.recyclerView.adapter = ShopCoupansAdapter(data.couponsList).apply {
                // A claimed coupon (isReceiveFlag true) opens its link. An unclaimed one sends its
                // code to couponSelectListener, and a null code returns from the handler without
                // calling it. The tapped row is read from the adapter's own list, which later binds
                // replace.
                setOnItemClickListener { _, _, position ->
                    this.data.getOrNull(position)?.let {
                        if (it.isReceiveFlag) {
                            //已领取
                            RouteUtil.openLink(this@ShopDetialAdapter.context, it.link)
                        }else{
                            couponSelectListener?.invoke(this.data.getOrNull(position)?.code?:return@setOnItemClickListener)
                        }
                    }
                }
            }
        } else {
            (binding.recyclerView.adapter as? ShopCoupansAdapter)?.setList(data.couponsList)
        }
    }

    /**
     * The history header hides its more text. historyList is handed to the nested adapter on every
     * bind, including the first one, right after the adapter is built.
     */
    private fun setData(data: ShopHistoryData, binding: ItemShopHistoryListBinding) {
        binding.header.tvTitle.text = data.title
        binding.header.tvMore.visibility = View.GONE
        if (binding.recyclerView.layoutManager == null) {
            binding.recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            binding.recyclerView.adapter = ShopNewHistoryAdapter()
            binding.recyclerView.isNestedScrollingEnabled = false
        }
        (binding.recyclerView.adapter as? ShopNewHistoryAdapter)?.setList(data.historyList)
    }

    private fun setData(data: ShopImgData, binding: ItemLayoutContentListBinding) {
        // Clears tvMore so that a reused header shows no text from an earlier bind.
        binding.header.tvMore.text = ""
        binding.header.tvTitle.text = data.title
        binding.header.root.clickWithInterval { RouteUtil.openLink(context, data.link) }
        if (binding.recyclerView.layoutManager == null) {
            binding.recyclerView.layoutManager =
                LinearLayoutPagerManager(context, RecyclerView.HORIZONTAL, false, 3.43f)
            binding.recyclerView.adapter = ShopImgAdapter().apply {
                // A tap opens ShowShopDetailPicActivity. The whole shopData, its dpid and the
                // tapped position travel in a Bundle stored under "bundle". A null dpid returns
                // before the activity starts.
                setOnItemClickListener { _, _, position ->
                    if (shopData?.mainImg?.isNotEmpty() == true) {
                        val intent = Intent(this@ShopDetialAdapter.context, ShowShopDetailPicActivity::class.java)
                        val extras = Bundle().apply {
                            putSerializable("SHOP_DETAIL_DATA", shopData)
                            putInt("SHOP_ID", shopData?.dpid?:return@setOnItemClickListener)
                            putInt("SHOP_POSITION", position)
                        }
                        intent.putExtra("bundle", extras)
                        this@ShopDetialAdapter.context.startActivity(intent)
                    }
                }
            }
            binding.recyclerView.isNestedScrollingEnabled = false
        }
        (binding.recyclerView.adapter as? ShopImgAdapter)?.setList(data.shopImg)
        // Sliding past the images opens the same link as tapping the header.
        setSlideRefresh(binding.horizontalRefresh, true) {
            RouteUtil.openLink(context, data.link)
        }
    }

    /**
     * Unlike the other sections, this one replaces its layout manager and adapter on every bind.
     * For example, with 5 entries only the first 3 reach the adapter, and the slide is enabled to
     * open the full list. With 3 or fewer entries, all are shown and the slide is disabled.
     */
    private fun setData(data: CustomServiceData, binding: ItemShopCustomerServiceBinding) {
        val size = data.data.size
        binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The result goes through toMutableList, so the nested adapter gets a mutable list of its
        // own rather than a view onto data.data.
        binding.recyclerView.adapter = ShopCustomerServiceAdapter((if (size > 3) data.data.subList(0, 3)
        else data.data).toMutableList())
        // The snap helper is attached once per view; a second one would throw on a rebind.
        if (binding.recyclerView.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(binding.recyclerView)
        setSlideRefresh(binding.horizontalRefresh, size > 3) {
            //打开列表
            customerServiceListDialog.showDialog()
        }
    }

    /**
     * Built on the first slide, using whatever shopId holds at that moment. The same dialog is
     * reused afterwards, so updateShop must run before that first slide to take effect.
     */
    private val customerServiceListDialog: CustomerServiceListDialog by lazy {
            CustomerServiceListDialog(context).apply {
            setShopId(shopId)
        }
    }

}
