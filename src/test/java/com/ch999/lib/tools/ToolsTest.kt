/*
 * Robolectric tests for the tools base classes: a view-binding fragment hosted in
 * BaseUtilActivity, PermissionHelper's two grant modes, and the agreement dialog. The fragment
 * test walks one fragment from commit to removal. It checks lifecycle hook order, toast messages,
 * the loading dialog around loadWithLoading, and what the fragment's helpers return once the view
 * is gone. Permission checks go through request(), which answers the platform prompt by hand;
 * grants made there stay on the shared application for the rest of the test.
 */
package com.ch999.lib.tools

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import com.blankj.utilcode.util.Utils
import com.ch999.lib.tools.base.BaseUtilActivity
import com.ch999.lib.tools.base.fragment.BaseViewBindingFragment
import com.ch999.lib.tools.base.helper.permission.PermissionHelper
import com.ch999.jiujibase.R
import com.ch999.lib.tools.databinding.ToolsDialogAgreementBinding
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tools.agreement.AgreementDialog

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val host = Robolectric.buildActivity(BaseUtilActivity::class.java).setup().get()

    /**
     * Records the order of its two setup hooks and keeps the binding seen in initView, so it can
     * be compared with the fragment's view.
     */
    class AgreementFragment : BaseViewBindingFragment<ToolsDialogAgreementBinding>() {
        val calls = mutableListOf<String>()
        var bound: ToolsDialogAgreementBinding? = null

        override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
            ToolsDialogAgreementBinding.inflate(inflater, parent, false)

        override fun initView() {
            calls += "initView"
            bound = binding
        }

        override fun initData() {
            calls += "initData"
        }

        // Reading binding after the view is destroyed may throw, so any failure is turned into
        // null.
        fun bindingAfterDestroy() = runCatching { binding }.getOrNull()
    }

    @Test
    fun bindingFragmentShowsItsBindingAndForwardsToTheHost() {
        val fragment = AgreementFragment()
        // commitNow runs the fragment up to its view synchronously, so both hooks have fired
        // before the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertEquals(listOf("initView", "initData"), fragment.calls)
        assertSame(fragment.bound!!.root, fragment.view)

        fragment.showMessage("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
        // handleResult is an extension declared in the fragment's scope, hence the with block; a
        // failure toasts the exception message.
        with(fragment) { Result.failure<Unit>(IllegalArgumentException("bad")).handleResult() }
        assertEquals("bad", ShadowToast.getTextOfLatestToast())
        var ran = false
        fragment.loadWithLoading { ran = true }
        // loadWithLoading runs its block later on the main thread, so the looper is drained before
        // checking; on success the loading dialog is closed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        fragment.loadWithLoading { throw IllegalStateException("boom") }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("boom", ShadowToast.getTextOfLatestToast())
        // keepLoading leaves the loading dialog showing after the block ends.
        fragment.loadWithLoading(keepLoading = true) { }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val toasts = ShadowToast.shownToastCount()
        val closing = Robolectric.buildActivity(BaseUtilActivity::class.java).setup()
        closing.get().loadWithLoading { delay(60_000) }
        // Destroying the screen while its block is still suspended in delay must not toast
        // anything, so cancellation is not reported as an error.
        closing.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toasts, ShadowToast.shownToastCount())

        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        // Once the fragment is removed, binding is unavailable, showMessage must not throw, and
        // showLoading returns null.
        assertNull(fragment.bindingAfterDestroy())
        fragment.showMessage("late")
        assertNull(fragment.showLoading("late"))
    }

    /** Requests [permissions] from a new screen, answers the prompt granting [granted], returns the outcome. */
    private fun request(mode: Int, permissions: Array<String>, granted: Set<String>): String {
        val activity = Robolectric.buildActivity(BaseUtilActivity::class.java).setup().get()
        var outcome = "none"
        PermissionHelper(activity, permissions, mode, { outcome = "denied" }, { outcome = "granted" }).requestPermission()
        // If the helper made no prompt, the outcome set during requestPermission, or "none", is
        // returned as is.
        val asked = shadowOf(activity).lastRequestedPermission ?: return outcome
        // The shadow application is granted the same permissions, so later permission checks agree
        // with the results array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*granted.toTypedArray())
        val results = asked.requestedPermissions.map {
            if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results.toIntArray())
        return outcome
    }

    @Test
    fun permissionHelperReportsGrantedOrDeniedPerMode() {
        val both = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val all = PermissionHelper.PERMISSION_MODE_ALL
        // MODE_ALL with only CAMERA granted reports denied, and that CAMERA grant stays on the
        // application.
        assertEquals("denied", request(all, both, setOf(Manifest.permission.CAMERA)))
        // MODE_ANY is satisfied by the CAMERA grant left from the line above, though nothing is
        // granted in this call.
        assertEquals("granted", request(PermissionHelper.PERMISSION_MODE_ANY, arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA), emptySet()))
        assertEquals("granted", request(all, both, both.toSet()))
        // Both permissions were granted by the line above, so MODE_ALL reports granted with
        // nothing granted here.
        assertEquals("granted", request(all, both, emptySet()))
    }

    @Test
    fun agreementShowsUntilAgreed() {
        Utils.init(RuntimeEnvironment.getApplication())
        val dialog = AgreementDialog(host)
        dialog.showIfNotAgreed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<android.view.View>(R.id.agree)!!.performClick()
        // Agreeing closes the dialog, and a new instance then stays hidden, so the agreement
        // outlives the dialog object.
        assertFalse(dialog.isShowing)
        val again = AgreementDialog(host)
        again.showIfNotAgreed()
        assertFalse(again.isShowing)
    }
}
