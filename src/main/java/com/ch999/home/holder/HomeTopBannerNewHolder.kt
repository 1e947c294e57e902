/*
 * Shows a home-feed row as an auto-scrolling image banner built from the row's product list, and
 * reports which banner item the user stays on. initViews sets up the banner once, with a 5-second
 * delay, a line indicator and a page listener. bindData then sets the padding, fills or refreshes
 * the adapter, and starts or stops autoplay depending on the item count. Each page change stores
 * the selected item in one shared delayed task and reposts that task after 500 ms, so only a page
 * that stays visible that long reaches the callback and the event bus.
 */
package com.ch999.home.holder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ch999.commonUI.DensityUtils
import com.ch999.home.R
import com.ch999.home.holder.base.BaseHolder
import com.ch999.home.model.bean.CommonProductBean
import com.ch999.home.model.bean.HomeStyleBean
import com.ch999.home.view.widget.MyLinearLayout
import com.gcssloop.widget.RCImageView
import com.scorpio.mylib.ottoBusProvider.BusMessage
import com.scorpio.mylib.ottoBusProvider.UpdateTracker
import com.scorpio.mylib.utils.ImageLoader
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.RoundLinesIndicator
import com.youth.banner.listener.OnPageChangeListener

class HomeTopBannerNewHolder(
    itemView: View,
    val otherBannerLl: MyLinearLayout?,
    val callback: BannerCallback?
) : BaseHolder<HomeStyleBean>(itemView) {

    private var bannerLl: MyLinearLayout? = null
    var imageAdapter: ImageAdapter? = null
    private val context: Context = itemView.context
    private var banner: Banner<CommonProductBean, ImageAdapter>? = null
    /**
     * A single instance is reused: removing it before reposting cancels the earlier pending
     * publish, so fast swipes publish only the last page.
     */
    private val delayNotifyTask: DelayedBannerTask = DelayedBannerTask()

    override fun initViews(itemView: View) {
        bannerLl = itemView.findViewById(R.id.banner_ll)
        val banner = itemView.findViewById<Banner<CommonProductBean, ImageAdapter>>(R.id.banner)
        banner.setLoopTime(5000L)
        val roundLinesIndicator = RoundLinesIndicator(banner.context)
        roundLinesIndicator.getIndicatorConfig()?.setSelectedWidth(
            DensityUtils.dp2px(roundLinesIndicator.context, 10.0f)
        )
        banner.setIndicator(roundLinesIndicator)
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The item is written to the task before it is rescheduled, so run() always reads
                // the most recent selection.
                delayNotifyTask.data = banner.adapter.getData(position) as CommonProductBean?
                this@HomeTopBannerNewHolder.banner?.removeCallbacks(delayNotifyTask)
                this@HomeTopBannerNewHolder.banner?.postDelayed(delayNotifyTask, 500L)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        this.banner = banner
    }

    override fun bindData(homeStyleBean: HomeStyleBean?) {
        // The layout link is made before the null check, so it happens even when there is no data.
        bannerLl?.setOtherLinearLayout(otherBannerLl)
        if (homeStyleBean == null) {
            return
        }
        // The top padding is 10 dp when hasInterval is set and 0 otherwise; the other three sides
        // keep their current values.
        var topPadding = 0
        if (homeStyleBean.hasInterval) {
            topPadding = DensityUtils.dp2px(context, 10.0f)
        }
        itemView.setPadding(itemView.getPaddingLeft(), topPadding, itemView.getPaddingRight(), itemView.getPaddingBottom())
        val modules = homeStyleBean.`object` as List<CommonProductBean>
        banner?.let { safeBanner ->
            safeBanner.removeCallbacks(delayNotifyTask)
            // The adapter is created only on the first bind; later binds only swap its data, so
            // the banner keeps the same adapter.
            if (imageAdapter == null) {
                imageAdapter = ImageAdapter(modules)
                safeBanner.setAdapter(imageAdapter!!)
            } else {
                imageAdapter!!.setDatas(modules)
            }
            // Autoplay runs only with two or more items; an empty or single-item list stays still.
            if (modules.size > 1) {
                safeBanner.start()
            } else {
                safeBanner.stop()
            }
        }
    }

    /** Publishes the selected banner item once paging has settled for a short delay. */
    inner class DelayedBannerTask : Runnable {
        var data: CommonProductBean? = null

        override fun run() {
            publishBannerEvent(data)
        }
    }

    inner class ImageAdapter(list: List<CommonProductBean>) : BannerAdapter<CommonProductBean?, ImageAdapter.BannerViewHolder>(list) {
        override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
            val imageView = RCImageView(parent.context)
            imageView.setRadius(DensityUtils.dp2px(parent.context, 8.0f))
            imageView.setLayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            imageView.setScaleType(ImageView.ScaleType.FIT_XY)
            return BannerViewHolder(imageView)
        }

        override fun onBindView(
            holder: BannerViewHolder?,
            item: CommonProductBean?,
            position: Int,
            bannerSize: Int
        ) {
            holder?.imageView?.let { ImageLoader.loadImage(item?.imagePath, it) }
        }

        inner class BannerViewHolder(var imageView: ImageView) : RecyclerView.ViewHolder(imageView)
    }

    /**
     * A null item publishes nothing. Otherwise the callback gets the image path and color first,
     * then a bus message carries the same color and the banner's current item.
     */
    private fun publishBannerEvent(bannerProduct: CommonProductBean?) {
        if (bannerProduct == null) {
            return
        }
        callback?.applyBannerStyle(bannerProduct.imagePath, bannerProduct.bgColor)
        val busMessage = BusMessage(10099)
        busMessage.bgColor = bannerProduct.bgColor
        busMessage.position = banner?.currentItem
        UpdateTracker.getBus().post(busMessage)
    }

    /**
     * Receives the selected item's image path and background color each time a page has settled.
     */
    interface BannerCallback {
        fun applyBannerStyle(imgUrl: String, color: String)
    }
}
