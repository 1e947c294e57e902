/*
 * Robolectric tests that bind the coupon list adapter and the payment menu adapter into a real
 * RecyclerView inside a plain Activity. Each bound row is read through its generated view binding,
 * and the tests assert on its text, visibility, colour, alpha and listener calls. Every row lookup
 * goes through row(), which installs the adapter and forces a measure and layout pass so that view
 * holders exist before they are inspected. Tests that depend on click timing advance the main
 * looper with idleFor between taps. The last test shows the address-change dialog and checks that
 * it is hidden before its close listener runs.
 */
package com.ch999.jiujibase

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.Utils
import com.ch999.jiujibase.adapter.NewCouponsListAdapter
import com.ch999.jiujibase.databinding.ItemCouponsNewListBinding
import com.ch999.jiujibase.model.CouponBean
import com.ch999.order.model.bean.ChangeOrderAddressEntity
import com.ch999.order.viewmodel.AddressChangeRequestFactory
import com.ch999.order.widget.AddressChangeDialog
import com.ch999.payment.adapter.PaymentMenuAdapter
import com.ch999.payment.databinding.ItemPayMethodBinding
import com.ch999.payment.model.bean.PaymentDetailData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CouponPaymentOrderTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own resumed Activity and
     * list.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Without a layout manager the list lays out no children, and findViewHolderForAdapterPosition
     * would return null.
     */
    private val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }

    init {
        activity.setContentView(list)
    }

    /** Lays the list out with [adapter] and returns the view of row [position]. */
    private fun <T> row(adapter: BaseQuickAdapter<T, BaseViewHolder>, position: Int): View {
        // Compared by identity because reassigning the same adapter would drop the bound holders;
        // repeated calls for one adapter keep its rows and their state.
        if (list.adapter !== adapter) list.adapter = adapter
        val exactly = View.MeasureSpec.EXACTLY
        // A fixed exact size of 1080 by 4000 lets measure and layout run without a window pass.
        // 4000 is tall enough that every row used here is bound, and the !! below fails if a row
        // is not.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(4000, exactly))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each coupon gets the same type name and a colour pair whose lower colour "bad" cannot be
     * parsed; the gradient check expects it to come out as opaque white.
     */
    private fun coupon(code: String, price: String, vararg limits: String) = CouponBean.ListBean().apply {
        this.code = code; this.price = price; limit = limits.toList()
        type = CouponBean.Type().apply { name = "满减券" }
        youHuiMaColorV1 = CouponBean.ColorBean().apply { cardUpColor = "#FFEEDD"; cardDownColor = "bad" }
    }

    @Test
    fun couponRowsShowLimitsColoursAndDisabledState() {
        val none = coupon("a", "5").apply { isEnable = false; disableInfo = "未满足使用条件" }
        val adapter = NewCouponsListAdapter(activity, listOf(coupon("c", "8", "a", "b", "c"), coupon("b", "6", "仅限手机"), none), false)
        adapter.updateData(listOf(coupon("c", "8", "a", "b", "c"), coupon("b", "6", "仅限手机"), none))
        val three = ItemCouponsNewListBinding.bind(row(adapter, 0))
        // With three limits, the first two are joined by a comma in tvLimit and the last goes to
        // tvLimitLast.
        assertEquals("a,b" to "c", three.tvLimit.text.toString() to three.tvLimitLast.text.toString())
        assertEquals(View.GONE, three.tvLargeName.visibility)
        val gradient = three.layoutCouponBg.background as GradientDrawable
        // The upper colour is taken from cardUpColor with full alpha, giving 0xFFFFEEDD.
        assertEquals(listOf(0xFFFFEEDD.toInt(), 0xFFFFFFFF.toInt()), gradient.colors!!.toList())
        assertEquals("仅限手机", ItemCouponsNewListBinding.bind(row(adapter, 1)).tvLimit.text.toString())
        val disabled = ItemCouponsNewListBinding.bind(row(adapter, 2))
        // A disabled coupon shows its disableInfo in place of its limits, hides the check mark, is
        // drawn at 0.6 alpha and takes no clicks.
        assertEquals("未满足使用条件", disabled.tvLimit.text.toString())
        assertEquals(View.GONE, disabled.ivCheck.visibility)
        assertEquals(0.6f, disabled.root.alpha)
        assertFalse(disabled.root.hasOnClickListeners())
        // After new data the reused rows are rebound, and none may keep the tvLimitLast that row 0
        // showed before; only coupon c had three limits.
        adapter.updateData(listOf(coupon("b", "6", "仅限手机"), none, coupon("d", "1")))
        assertEquals(List(3) { View.GONE }, (0..2).map { ItemCouponsNewListBinding.bind(row(adapter, it)).tvLimitLast.visibility })

        // With null data and true as the last argument, the adapter shows an empty layout once it
        // is attached to the list.
        val empty = NewCouponsListAdapter(activity, null, true)
        list.adapter = empty
        assertEquals("暂无可用优惠券", empty.emptyLayout!!.findViewById<TextView>(R.id.tvEmpty)!!.text)
        assertNotNull(empty.emptyLayout!!.findViewById<ImageView>(R.id.ivEmpty)!!.drawable)
    }

    @Test
    fun tappingSelectsOneCouponAtATime() {
        val adapter = NewCouponsListAdapter(activity, null, false)
        adapter.updateData(listOf(coupon("a", "5"), coupon("b", "6")))
        val picks = mutableListOf<Set<String>>()
        // The listener gets the selection keyed by coupon code; only the key sets are recorded.
        adapter.setOnItemClickListener { picks += it.keys.toSet() }
        val looper = shadowOf(Looper.getMainLooper())
        row(adapter, 0).performClick()
        looper.idleFor(Duration.ofMillis(500))
        val second = row(adapter, 1)
        // Four taps give three records. The second of two back-to-back taps on row 1 is expected
        // to be dropped, and only after idling 500 ms does the next tap register, which deselects
        // b.
        second.performClick()
        second.performClick()
        looper.idleFor(Duration.ofMillis(500))
        second.performClick()
        assertEquals(listOf(setOf("a"), setOf("b"), emptySet()), picks)
        // With nothing selected, the joined code string is empty.
        assertEquals("", adapter.getSelectedCodes())
    }

    @Test
    fun usableCouponsAreSelectedAndTotalled() {
        val adapter = NewCouponsListAdapter(activity, listOf(coupon("a", "5").apply { isUse = true }, coupon("b", "6")), true)
        // Only coupon a has isUse set, so selecting the usable ones totals 5.
        assertEquals(5.0, adapter.selectUsableAndGetTotal(true), 0.0)
        // updateData returns the new total: c at 10.5 plus e at 5 gives 15.5. Coupon d is not
        // usable and has price "x", so it adds nothing.
        assertEquals(15.5, adapter.updateData(listOf(coupon("c", "10.5").apply { isUse = true }, coupon("d", "x"), coupon("e", "5").apply { isUse = true })), 0.0)
        assertEquals(2, adapter.getUsableCount())
        // Codes come back comma-joined and are compared as a set, so their order is not asserted.
        assertEquals(setOf("c", "e"), adapter.getSelectedCodes().split(",").toSet())
        // The new list replaces the old two coupons instead of being appended to them.
        assertEquals(3, adapter.data.size)
    }

    /**
     * Every payment carries two options with the second marked selected, so a checked row is
     * expected to show that option's name.
     */
    private fun payment(id: Int, selected: Boolean = false) = PaymentDetailData.PaymentBean(
        id = id, name = "方式$id", isSelected = selected,
        option = PaymentDetailData.Option(listOf(PaymentDetailData.OptionItem("3期", false), PaymentDetailData.OptionItem("6期", true))),
    )

    @Test
    fun paymentMenuChecksTheClickedRowAndReportsIt() {
        val adapter = PaymentMenuAdapter()
        val chosen = mutableListOf<Int>()
        adapter.setOnPaymentSelectedListener(object : PaymentMenuAdapter.OnPaymentSelectedListener {
            override fun onSelected(item: PaymentDetailData.PaymentBean) {
                chosen += item.id
            }
        })
        val items = listOf(payment(1), payment(2, selected = true), payment(6))
        // Index 0 wins over payment 2's own isSelected flag, and true makes the adapter report the
        // selection to the listener.
        adapter.refreshItems(items, 0, true)
        val rows = items.indices.map { ItemPayMethodBinding.bind(row(adapter, it)) }
        assertEquals(listOf(true, false, false), rows.map { it.cbSelect.isChecked })
        assertEquals("6期", rows[0].tvOption.text)
        // An unselected row hides its option with INVISIBLE, which keeps its space; the divider is
        // hidden only on the last row.
        assertEquals(View.INVISIBLE, rows[1].tvOption.visibility)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE), rows.map { it.viewLine.visibility })
        assertEquals(listOf(1), chosen)

        // With index -1 the adapter falls back to the item flagged isSelected, here payment 2, and
        // reports it.
        adapter.refreshItems(items, -1, true)
        assertTrue(ItemPayMethodBinding.bind(row(adapter, 1)).cbSelect.isChecked)
        assertEquals(listOf(1, 2), chosen)

        // setWhiteState changes row 2 (id 6). False with a label hides its checkbox and shows the
        // label as its option text; true restores the checkbox.
        adapter.setWhiteState(false, "白条分期")
        val white = ItemPayMethodBinding.bind(row(adapter, 2))
        assertEquals(View.GONE, white.cbSelect.visibility)
        assertEquals("白条分期", white.tvOption.text)
        adapter.setWhiteState(true, null)
        assertEquals(View.VISIBLE, ItemPayMethodBinding.bind(row(adapter, 2)).cbSelect.visibility)

        val reported = chosen.size
        // With false as the last argument, the listener is not called and row 1 is not checked.
        adapter.refreshItems(items, 1, false)
        assertFalse(ItemPayMethodBinding.bind(row(adapter, 1)).cbSelect.isChecked)
        assertEquals(reported, chosen.size)
    }

    @Test
    fun addressDialogShowsTheAddressAndClosesBeforeTellingTheListener() {
        Utils.init(activity.application)
        val dialog = AddressChangeDialog(activity)
        var closedFirst: Boolean? = null
        // Records whether the dialog is already hidden when the listener runs, so true means it
        // closes first.
        dialog.setOnCloseListener { closedFirst = !dialog.dialog.isShowing }
        dialog.showAddress(ChangeOrderAddressEntity.OrderAddressListBean().apply {
            detialAddress = "江苏省南京市鼓楼区中山路1号"; contactPersonInfo = "张三 138****0000"
        })
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        // The shown dialog cannot be cancelled.
        assertFalse(shadowOf(shown).isCancelable)
        val text = shown.findViewById<TextView>(com.ch999.order.R.id.tvAddress)!!.text.toString()
        assertEquals("江苏省南京市鼓楼区中山路1号11\n张三 138****0000", text)
        shown.findViewById<View>(com.ch999.order.R.id.btnClose)!!.performClick()
        assertEquals(true, closedFirst)
        assertNotSame(AddressChangeRequestFactory(), AddressChangeRequestFactory())
    }
}
