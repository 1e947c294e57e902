/*
 * Robolectric tests of the scan cart: a row bound by ScanCartListAdapter, RemarkDialog, and
 * ScanCartViewModel talking to the local server that Backend starts. Views are built on a plain
 * Activity, and the backend test waits through awaitMain, which idles the main looper until the
 * model's LiveData holds the expected value.
 */
package com.ch999.cart

import android.app.Activity
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.widget.FrameLayout
import android.widget.TextView
import com.ch999.cart.adapter.ScanCartListAdapter
import com.ch999.cart.databinding.ItemScanCartProductBinding
import com.ch999.cart.model.ScanCartListBean
import com.ch999.cart.view.dialog.RemarkDialog
import com.ch999.cart.viewmodel.ScanCartViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.awaitMain

@RunWith(RobolectricTestRunner::class)
class ScanCartTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun rowShowsTheBasketAndItsCheckToggles() {
        val toggles = mutableListOf<Pair<Int, Boolean>>()
        // The adapter's toggle callback receives the basket id and its new checked state; the test
        // records each pair.
        val adapter = ScanCartListAdapter { id, checked -> toggles += id to checked }
        val basket = ScanCartListBean.Basket().apply { id = 7; name = "充电器"; price = 12.50; count = 2; checked = true }
        adapter.setList(listOf(basket))
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        val row = ItemScanCartProductBinding.bind(holder.itemView)
        assertEquals("充电器", row.tvName.text)
        // The price is a Spanned: ¥ followed by the price without trailing zeros, so 12.50 shows
        // as ¥12.5. Exactly one AbsoluteSizeSpan runs from 1 to the end, covering everything after
        // the ¥.
        val price = row.tvPrice.text as Spanned
        assertEquals("¥12.5", price.toString())
        val size = price.getSpans(0, price.length, AbsoluteSizeSpan::class.java).single()
        assertEquals(1 to price.length, price.getSpanStart(size) to price.getSpanEnd(size))
        assertEquals("x2", row.tvCount.text)
        // A checked basket shows icon_check_true_cart.
        assertEquals(R.mipmap.icon_check_true_cart, shadowOf(row.ivCheck.drawable).createdFromResId)
        // A click flips the state: the callback gets 7 to false, and the bean itself becomes
        // unchecked.
        row.ivCheck.performClick()
        assertEquals(listOf(7 to false), toggles)
        assertFalse(basket.checked)
    }

    @Test
    fun remarkDialogEditsAndHandsOnTheRemark() {
        com.blankj.utilcode.util.Utils.init(activity.application)
        val remarks = mutableListOf<String>()
        val dialog = RemarkDialog(activity) { remarks += it }
        // setRemark shows the dialog with the text and puts the cursor at its end; four characters
        // give selection 4.
        dialog.setRemark("尽快发货")
        val shown = ShadowDialog.getLatestDialog()
        assertTrue(shown.isShowing)
        assertEquals(4, dialog.binding.etRemark.selectionStart)
        dialog.binding.etRemark.setText("请尽快发货")
        // The counter is polled through awaitMain rather than read at once; five characters out of
        // a limit of 100 give 5/100.
        awaitMain { dialog.binding.tvRemarkCount.text.toString() == "5/100" }
        // Confirm hands on the edited text, not the original, and closes the dialog.
        dialog.binding.tvConfirm.performClick()
        assertEquals(listOf("请尽快发货"), remarks)
        assertFalse(shown.isShowing)

        // After setRemark(null), cancel leaves the dialog closed and hands nothing on, so the list
        // still holds one remark.
        dialog.setRemark(null)
        dialog.binding.tvCancel.performClick()
        assertEquals(1, remarks.size)
        assertFalse(shown.isShowing)
    }

    @Test
    fun addAndLoadGoThroughTheBackend() {
        // Backend starts the local server and reroutes HttpHelper's client to it; use stops the
        // server at the end.
        Backend().use {
            val app = RuntimeEnvironment.getApplication()
            val model = ScanCartViewModel()
            model.addCart(app, "1001", "cart-a", "staff-1")
            awaitMain { model.addCartResult.value != null }
            assertEquals(1, model.addCartResult.value!!.data!!.baskets.single().count)
            // Adding the same ppid to the same cart again raises that basket's count to 2 instead
            // of adding a second basket.
            model.addCart(app, "1001", "cart-a", "staff-1")
            awaitMain { model.addCartResult.value!!.data!!.baskets.single().count == 2 }

            // The list call reports the same count of 2, so the server keeps the cart between
            // calls.
            model.loadCartList(app, "cart-a", "staff-1")
            awaitMain { model.cartListResult.value != null }
            val basket = model.cartListResult.value!!.data!!.baskets.single()
            assertEquals(2, basket.count)
            assertEquals("20W 快充充电器", basket.name)

            // An unknown ppid gives a failed result whose msg names that ppid.
            model.addCart(app, "9999", "cart-a", "staff-1")
            awaitMain { model.addCartResult.value!!.isSucc.not() }
            assertEquals("商品不存在: 9999", model.addCartResult.value!!.msg)
        }
    }
}
