/*
 * Robolectric tests for the shop detail page: the sectioned ShopDetialAdapter, the horizontal
 * staff card adapter and the store phone dialog. shopAdapter() builds five sections in fixed order
 * (text notice, coupons, history, photos, staff), binds them to a list inside a plain Activity and
 * lays it out. Tests reach each section by position and then the nested RecyclerView inside it.
 * Taps are checked through the intents the Activity starts, popped one by one with opened(), and
 * through the coupon listener. Sliding a horizontal refresh container past its end is expected to
 * open the section's full list, either as a link or, for staff, as a dialog filled from Backend.
 */
package com.ch999.topic

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.Utils
import com.ch999.jiujibase.data.CustomerServiceBean
import com.ch999.jiujibase.util.CouponUtils
import com.ch999.topic.adapter.ShopCustomerServiceAdapter
import com.ch999.topic.adapter.ShopDetialAdapter
import com.ch999.topic.databinding.ItemShopCouponsBinding
import com.ch999.topic.databinding.ItemShopCustomerServiceBannerBinding
import com.ch999.topic.databinding.ItemShopHistoryBinding
import com.ch999.topic.model.CouponsData
import com.ch999.topic.model.CustomServiceData
import com.ch999.topic.model.NativeData
import com.ch999.topic.model.ShopHistoryData
import com.ch999.topic.model.ShopImgData
import com.ch999.topic.model.ShopdetailData
import com.ch999.topic.view.dialog.StoreServiceDialog
import com.ch999.topic.view.page.ShowShopDetailPicActivity
import com.scwang.smartrefresh.horizontal.SmartRefreshHorizontal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.awaitMain

@RunWith(RobolectricTestRunner::class)
class ShopDetailTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

    init {
        // Utils is initialised before any adapter or dialog is built.
        Utils.init(activity.application)
        activity.setContentView(list)
    }

    private fun layOut() {
        // 6000 px of height fits all five sections, so each has a bound view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
    }

    private fun RecyclerView.row(position: Int) = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Robolectric hands out each started intent once, so each call returns the next unseen intent,
     * or null if there is none.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity

    /**
     * Builds n staff with ids 1..n and a service count of ten times the id, so member 2 has 20.
     */
    private fun staff(n: Int) = (1..n).map { CustomerServiceBean().apply { userId = "$it"; username = "客服$it"; avgScore = "4.5"; serviceNum = "${it * 10}"; link = "https://m.example/staff/$it" } }

    /**
     * The code doubles as the price, so coupon "5" is expected to render as ¥5.
     */
    private fun coupon(code: String, claimed: Boolean) = ShopdetailData.CouponsBean().apply {
        this.code = code; title = "满100减$code"; price = code; isReceiveFlag = claimed; link = "https://m.example/coupon/$code"
    }

    /** Drags the container's content from right to left past its end. */
    private fun slide(container: SmartRefreshHorizontal) {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 700f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f)
            .forEach { (action, x) -> container.dispatchTouchEvent(MotionEvent.obtain(start, start, action, x, 50f, 0)) }
    }

    /**
     * The list order fixes the positions the tests use: 0 notice, 1 coupons, 2 history, 3 photos,
     * 4 staff.
     */
    private fun shopAdapter(staffCount: Int): ShopDetialAdapter {
        val adapter = ShopDetialAdapter(mutableListOf(
            NativeData("停车服务", "免费停车2小时", "https://m.example/parking"),
            CouponsData("门店优惠券", "更多", "https://m.example/coupons", listOf(coupon("5", true), coupon("10", false))),
            ShopHistoryData("门店历程", listOf("2019 开业", "2021 扩店", "2023 翻新").map { h -> ShopdetailData.HistoryBean().apply { time = h.take(4); content = h } }),
            ShopImgData("门店实景", "https://m.example/photos", listOf("https://img.example/a.png", "https://img.example/b.png")),
            CustomServiceData(staff(staffCount)),
        ))
        // Shop id 12 is what the photo tap is expected to pass on to the picture page.
        adapter.updateShop(12, ShopdetailData().apply { dpid = 12; mainImg = listOf("https://img.example/a.png", "https://img.example/b.png") })
        list.adapter = adapter
        layOut()
        return adapter
    }

    @Test
    fun sectionsRenderAndOpenTheirLinks() {
        shopAdapter(5)
        // Title and content are expected on two lines of one TextView.
        assertEquals("停车服务\n免费停车2小时", list.row(0).findViewById<TextView>(R.id.tvContent)!!.text.toString())
        list.row(0).findViewById<View>(R.id.btnMore)!!.performClick()
        assertEquals(Uri.parse("https://m.example/parking"), opened().data)

        val history = list.row(2).findViewById<RecyclerView>(R.id.recyclerView)!!
        val first = ItemShopHistoryBinding.bind(history.row(0))
        val last = ItemShopHistoryBinding.bind(history.row(2))
        // In the timeline, the first entry hides its top line with GONE and the last entry hides
        // its bottom line with INVISIBLE.
        assertEquals(View.GONE to View.VISIBLE, first.viewTopLine.visibility to first.viewBottomLine.visibility)
        assertEquals(View.VISIBLE to View.INVISIBLE, last.viewTopLine.visibility to last.viewBottomLine.visibility)

        val pictures = list.row(3)
        pictures.findViewById<RecyclerView>(R.id.recyclerView)!!.row(1).performClick()
        val picture = opened()
        val extras = picture.getBundleExtra("bundle")!!
        // Tapping photo 1 passes the shop id and the tapped position inside a bundle extra named
        // "bundle".
        assertEquals(12 to 1, extras.getInt("SHOP_ID") to extras.getInt("SHOP_POSITION"))
        // Launching the picture page with that very intent opens its pager at the tapped photo.
        val page = Robolectric.buildActivity(ShowShopDetailPicActivity::class.java, picture).setup().get()
        assertEquals(1, page.findViewById<ViewPager2>(R.id.viewPager)!!.currentItem)
        // Dragging the photo strip past its end opens the photos section's more link.
        slide(pictures.findViewById(R.id.horizontalRefresh)!!)
        assertEquals(Uri.parse("https://m.example/photos"), opened().data)
    }

    @Test
    fun couponTapsUseClaimedOnesAndClaimTheOthers() {
        val adapter = shopAdapter(1)
        val claimed = mutableListOf<String>()
        adapter.setCouponSelectListener { claimed += it }
        val coupons = list.row(1).findViewById<RecyclerView>(R.id.recyclerView)!!
        val used = ItemShopCouponsBinding.bind(coupons.row(0))
        // A claimed coupon offers the use action and shows the claimed tag; an unclaimed one
        // offers to claim and hides the tag.
        assertEquals("立即使用" to View.VISIBLE, used.actionView.text to used.receiveTagView.visibility)
        assertEquals("¥5", used.priceView.text.toString())
        val open = ItemShopCouponsBinding.bind(coupons.row(1))
        assertEquals("立即领取" to View.GONE, open.actionView.text to open.receiveTagView.visibility)
        // A claimed coupon opens its own link. An unclaimed one only reports its code to the
        // listener, and the null below confirms that no activity started.
        coupons.row(0).performClick()
        assertEquals(Uri.parse("https://m.example/coupon/5"), opened().data)
        coupons.row(1).performClick()
        assertEquals(listOf("10"), claimed)
        assertNull(opened())

        // New shop data rebinds the reused rows: the tap acts on the new coupon, the staff section keeps one snap helper.
        adapter.data[1] = CouponsData("门店优惠券", "更多", "https://m.example/coupons", listOf(coupon("20", false)))
        adapter.data[4] = CustomServiceData(staff(2))
        adapter.notifyDataSetChanged()
        layOut()
        // The staff list is rebound to the two new members.
        assertEquals(2, list.row(4).findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
        list.row(1).findViewById<RecyclerView>(R.id.recyclerView)!!.row(0).performClick()
        // The reused coupon row now reports the new coupon's code, 20.
        assertEquals(listOf("10", "20"), claimed)
    }

    @Test
    fun moreThanThreeStaffSlideToTheFullListFromTheBackend() {
        // With three staff, the slide container on the staff section is disabled.
        val service = list.let { shopAdapter(3); it.row(4) }
        assertFalse(service.findViewById<View>(R.id.horizontalRefresh)!!.isEnabled)
        assertEquals(3, service.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)

        val many = list.let { shopAdapter(5); it.row(4) }
        // Five staff are cut to the first three on the card strip.
        assertEquals(3, many.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
        // use closes Backend when the block ends, even if an assertion fails.
        Backend().use {
            slide(many.findViewById(R.id.horizontalRefresh)!!)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            val staffList = dialog.findViewById<RecyclerView>(com.ch999.jiujibase.R.id.recyclerView)!!
            // The dialog's list is expected to reach four entries from Backend, not the five local
            // ones.
            awaitMain { staffList.adapter!!.itemCount == 4 }
        }
    }

    @Test
    fun staffCardShowsScoreNameAndOpensTheStaffLink() {
        // A horizontal list like the staff strip is set as the content in place of the shared
        // list.
        val cards = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false) }
        activity.setContentView(cards)
        cards.adapter = ShopCustomerServiceAdapter(staff(2).toMutableList())
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        cards.layout(0, 0, 1080, 400)
        // Binds the second card, so the expected values come from member 2.
        val card = ItemShopCustomerServiceBannerBinding.bind(cards.row(1))
        assertEquals(4.5f, card.ratingBar.rating)
        assertEquals("服务 20人", card.serviceNumView.text)
        // Card width is 305/375 of the screen width, truncated by integer division; on a 1080 px
        // screen that is 1080*305/375 = 878.
        assertEquals(activity.resources.displayMetrics.widthPixels * 305 / 375, card.root.layoutParams.width)
        // Both the staff area and the avatar are tapped, and the first intent started carries
        // member 2's link.
        card.staffView.performClick()
        card.avatarView.performClick()
        assertEquals(Uri.parse("https://m.example/staff/2"), opened().data)
    }

    @Test
    fun phoneDialogDialsTheChosenNumber() {
        // With a null number, no dialog is shown.
        StoreServiceDialog(activity).showPhones(null)
        assertNull(ShadowDialog.getLatestDialog())

        // commit writes the service phone synchronously, before the next dialog is built.
        activity.getSharedPreferences(CouponUtils.CONFIG, Context.MODE_PRIVATE).edit().putString(CouponUtils.KEY_SERVICE_PHONE, "400-000-0000").commit()
        StoreServiceDialog(activity).showPhones("025-8888")
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.llStorePhone)!!.performClick()
        // Tapping the store row dials the number passed to showPhones and closes the dialog.
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:025-8888"), opened().let { it.action to it.data })
        assertFalse(dialog.isShowing)
    }
}
