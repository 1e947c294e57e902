/*
 * Robolectric tests of home feed pieces: the marketing banner holder, the top banner holder and
 * its bus message, AddressSwitchPopup, ServiceViewModel against the local server and its cache,
 * and ItemWidthSupplier. Before each test, setUp initialises Utils and clears the home_cache
 * store, so no cached service answer carries over between tests. Helpers build numbered
 * CommonProductBean data, bind a marketing holder to a style, bind one banner page directly, and
 * read Banner's auto-loop flag by reflection. The main looper's shadow lets tests run posted work
 * and move the clock forward for banner scrolling and popup timeouts.
 */
package com.ch999.home

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils
import com.ch999.home.adapter.viewHolder.ItemWidthSupplier
import com.ch999.home.databinding.ItemHomestyleMarketingActiveChildBinding
import com.ch999.home.holder.HomeMarketingActiveHolder
import com.ch999.home.holder.HomeTopBannerNewHolder
import com.ch999.home.model.bean.CommonProductBean
import com.ch999.home.model.bean.HomeStyleBean
import com.ch999.home.view.widget.AddressSwitchPopup
import com.ch999.home.view.widget.MyLinearLayout
import com.ch999.home.viewmodel.ServiceViewModel
import com.scorpio.mylib.ottoBusProvider.BusMessage
import com.scorpio.mylib.ottoBusProvider.UpdateTracker
import com.squareup.otto.Subscribe
import com.youth.banner.Banner
import com.youth.banner.holder.IViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Backend
import testing.awaitMain
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Gives each test a fresh directory; badFloorGivesFailureData uses it as the server's data
     * folder.
     */
    @get:Rule
    val folder = TemporaryFolder()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * idle runs posted work, and idleFor also advances the clock so delayed tasks fire.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    @Before
    fun setUp() {
        Utils.init(activity.application)
        SPUtils.getInstance("home_cache").clear()
    }

    /**
     * Product n carries id pn, an image and item link under n, a colour ending in n, and one sale
     * entry with its own link. For example, n=3 gives bgColor #000003, which the top banner test
     * expects.
     */
    private fun product(n: Int) = CommonProductBean().apply {
        id = "p$n"; imagePath = "https://img.example/$n.png"; link = "https://m.example/item/$n"; bgColor = "#00000$n"
        product = listOf(CommonProductBean.Product().apply { title = "抢购$n"; link = "https://m.example/sale/$n" })
    }

    /**
     * A style of the given type whose objects are products 1 to count.
     */
    private fun style(type: Int, count: Int) = HomeStyleBean().apply {
        this.type = type; hasInterval = true; `object` = (1..count).map(::product)
    }

    /**
     * Creates and binds a HomeMarketingActiveHolder and returns its Banner, so page data and
     * looping can be read.
     */
    private fun marketingBanner(type: Int, count: Int): Banner<*, *> {
        val holder = HomeMarketingActiveHolder.createViewHolder(LayoutInflater.from(activity), FrameLayout(activity)) as HomeMarketingActiveHolder
        holder.initViews(holder.itemView)
        holder.bindData(style(type, count))
        return holder.itemView.findViewById(R.id.banner)!!
    }

    /**
     * The auto-loop switch is a declared field without a public getter, so it is read by
     * reflection.
     */
    private fun isLooping(banner: Banner<*, *>) = Banner::class.java.getDeclaredField("mIsAutoLoop").run {
        isAccessible = true
        getBoolean(banner)
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindPage(banner: Banner<*, *>, page: Int): ItemHomestyleMarketingActiveChildBinding {
        val adapter = banner.adapter
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        (adapter as IViewHolder<Any?, RecyclerView.ViewHolder>).onBindView(holder, adapter.getData(page), page, adapter.realCount)
        return ItemHomestyleMarketingActiveChildBinding.bind(holder.itemView)
    }

    @Test
    fun marketingBannerPagesProductsInPairsAndOpensTheirLinks() {
        // Type 56 with five products splits into pages of 2, 2 and 1 and auto-loops; with only two
        // products it does not loop.
        val banner = marketingBanner(56, 5)
        assertEquals(listOf(2, 2, 1), (0 until banner.adapter.realCount).map { (banner.adapter.getData(it) as List<*>).size })
        assertTrue(isLooping(banner))
        assertFalse(isLooping(marketingBanner(56, 2)))

        val first = bindPage(banner, 0)
        assertEquals(listOf("抢购1", "抢购2"), listOf(first.purchaseOneTag.text, first.purchaseTwoTag.text).map { it.toString() })
        // Clicking the second slot opens that product's sale link, not its item link.
        first.activeTwoLayout.performClick()
        assertEquals(Uri.parse("https://m.example/sale/2"), shadowOf(activity).nextStartedActivity.data)
        // The last page holds product 5 alone: the first slot and tag show, the second slot is
        // INVISIBLE so it keeps its space, and its tag is GONE.
        val last = bindPage(banner, 2)
        assertEquals(View.VISIBLE, last.activityOneLayout.visibility)
        assertEquals(View.INVISIBLE, last.activeTwoLayout.visibility)
        assertEquals(View.GONE, last.purchaseTwoTag.visibility)
        assertEquals(View.VISIBLE, last.purchaseOneTag.visibility)
    }

    @Test
    fun otherTypesBindImageSlots() {
        // Type 12 uses image slots: each slot is tagged with its product id, sale tags are hidden,
        // and a click opens the product's item link.
        val first = bindPage(marketingBanner(12, 3), 0)
        assertEquals("p1", first.purchaseOneRv.tag)
        assertEquals("p2", first.purchaseTwoRv.tag)
        assertEquals(listOf(View.GONE, View.GONE), listOf(first.purchaseOneTag.visibility, first.purchaseTwoTag.visibility))
        first.activeTwoLayout.performClick()
        assertEquals(Uri.parse("https://m.example/item/2"), shadowOf(activity).nextStartedActivity.data)
    }

    /**
     * Collects every BusMessage posted on the bus while it is registered.
     */
    class BusListener {
        val messages = mutableListOf<BusMessage>()

        @Subscribe
        fun onMessage(message: BusMessage) {
            messages += message
        }
    }

    @Test
    fun topBannerShowsImagesAndPublishesTheSettledPage() {
        // The inflated layout is made the activity's content, so the holder works on attached
        // views.
        val itemView = LayoutInflater.from(activity).inflate(R.layout.item_homestyle_top_banner_new, null)
        activity.setContentView(itemView)
        val styles = mutableListOf<Pair<String, String>>()
        // Touches on the banner item are expected to reach this view; the listener returns false,
        // so it records the touch without consuming it.
        val other = MyLinearLayout(activity)
        var otherTouched = false
        other.setOnTouchListener { _, _ -> otherTouched = true; false }
        val holder = HomeTopBannerNewHolder(itemView, other, object : HomeTopBannerNewHolder.BannerCallback {
            override fun applyBannerStyle(imgUrl: String, color: String) {
                styles += imgUrl to color
            }
        })
        holder.initViews(itemView)
        holder.bindData(style(1, 3))
        assertEquals(10, itemView.paddingTop)
        itemView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertTrue(otherTouched)
        val banner = itemView.findViewById<Banner<*, *>>(R.id.banner)!!
        // Binding a page's image starts a Glide load, which leaves Glide's target tag on the
        // ImageView.
        val adapter = holder.imageAdapter!!
        val image = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(image, 1)
        assertNotNull(image.imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))

        val listener = BusListener()
        // The listener is registered only around the scroll, so only messages posted during it are
        // counted.
        UpdateTracker.getBus().register(listener)
        looper.idle()
        // Two quick moves: only the item the banner settles on, 3, is reported, once to the
        // callback and once on the bus.
        banner.setCurrentItem(2, true)
        banner.setCurrentItem(3, true)
        // Advances the clock 500 ms so the smooth scrolls and any delayed work can finish.
        looper.idleFor(Duration.ofMillis(500))
        UpdateTracker.getBus().unregister(listener)
        // Item 3 shows product 3, whose image and colour #000003 reach applyBannerStyle exactly
        // once.
        assertEquals(listOf("https://img.example/3.png" to "#000003"), styles)
        val message = listener.messages.single()
        // The message carries the settled item's colour and position.
        assertEquals(10099, message.what)
        assertEquals("#000003", message.bgColor)
        assertEquals(3, message.position)
    }

    @Test
    fun addressSwitchTipOffersTheOldAddressBack() {
        val anchor = TextView(activity)
        activity.setContentView(anchor)
        val popup = AddressSwitchPopup(activity)
        val switched = mutableListOf<String>()
        // Called again while the tip is showing: the text and the switch-back answer still come
        // from the first call.
        popup.showSwitchTip(anchor, "南京", "北京市", { switched += it })
        popup.showSwitchTip(anchor, "上海", "广州市", { switched += it })
        assertTrue(popup.isShowing())
        // The binding getter is not public, so it is reached by reflection.
        val root = popup.run { AddressSwitchPopup::class.java.getDeclaredMethod("getSwitchVB").apply { isAccessible = true }.invoke(this) }
            as com.ch999.jiujibase.databinding.PopupSwitchingAddressBinding
        val tip = root.tipText.text as Spanned
        assertEquals("已从“南京”切换至北京市", tip.toString())
        // Exactly one ForegroundColorSpan, covering the old address together with its quote marks.
        val red = tip.getSpans(0, tip.length, ForegroundColorSpan::class.java).single()
        assertEquals("“南京”", tip.substring(tip.getSpanStart(red), tip.getSpanEnd(red)))
        // Switching back hands the old address to the callback, closes the popup and stores a
        // positive value under SAVE_TWO_HOUR.
        root.switchBackView.performClick()
        assertEquals(listOf("南京"), switched)
        assertFalse(popup.isShowing())
        assertTrue(SPUtils.getInstance().getLong(AddressSwitchPopup.SAVE_TWO_HOUR) > 0)

        popup.showSwitchTip(anchor, "南京", "北京市", { switched += it })
        // Five seconds without action close the tip by themselves.
        looper.idleFor(Duration.ofSeconds(5))
        assertFalse(popup.isShowing())
        popup.showSwitchTip(anchor, "南京", "北京市", { switched += it })
        // The close button also closes the tip without switching back.
        root.closeView.performClick()
        assertFalse(popup.isShowing())
    }

    @Test
    fun serviceStylesComeFromTheBackendAndTheCache() {
        val model = ServiceViewModel()
        Backend().use {
            // Against the running server, the looper is idled until a successful result arrives.
            model.requestServices(activity, "32.04", "118.78")
            awaitMain { model.serviceStyleBeans.value?.isSucc == true }
        }
        val beans = model.serviceStyleBeans.value!!.data!!
        // Three floors in server order; the second has type 2 and its own content.
        assertEquals(listOf("以旧换新", "上门维修", "门店自提"), beans.map { it.title })
        assertEquals(2, beans[1].type)
        assertEquals("专业工程师上门服务", beans[1].content)

        // with the backend gone, the cached copy still arrives, then the failure
        val seen = mutableListOf<Boolean>()
        // A fresh model observed before the request, so every value it posts is seen.
        val offline = ServiceViewModel()
        offline.serviceStyleBeans.observeForever { seen += it.isSucc }
        // Starting and at once closing a Backend leaves HttpHelper's client pointed at a port with
        // nothing behind it, so the request fails.
        Backend().close()
        offline.requestServices(activity, "32.04", "118.78")
        // Two values arrive, the cached success stored by the first part and the network failure;
        // they are sorted because only their kinds are checked, not their order.
        awaitMain { seen.size == 2 }
        assertEquals(listOf(false, true), seen.sorted())
    }

    @Test
    fun badFloorGivesFailureData() {
        // The server is given this folder as its data, holding a services.json whose floor is the
        // string "none".
        File(folder.root, "services.json").writeText("""{"floor": "none"}""")
        val model = ServiceViewModel()
        Backend(folder.root).use {
            model.requestServices(activity, "0", "0")
            awaitMain { model.serviceStyleBeans.value != null }
        }
        // The unusable data yields a result marked unsuccessful rather than a thrown exception.
        assertFalse(model.serviceStyleBeans.value!!.isSucc)
    }

    @Test
    fun itemWidthIsHalfTheScreenLessSixteenDp() {
        // The test expects half of a 320 width less 16, which is 144.
        assertEquals(320 / 2 - 16, ItemWidthSupplier())
    }
}
