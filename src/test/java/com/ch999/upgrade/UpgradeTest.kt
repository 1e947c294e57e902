/*
 * Robolectric tests for the app upgrade flow: UpgradeManager's version check, the strategies that
 * hide a declined offer, JiujiUpgradeActivity's download buttons and the background
 * ApkDownloadService. Each test gets a temporary folder holding a releases.json keyed by app id
 * and a small apk, with a Backend built over that folder and closed afterwards. check() selects an
 * app id, runs one check and waits on the main thread for the callback. It returns the callback
 * value together with the UpdateInfo handed to any upgrade screen that was started. Screen and
 * service tests skip the check, feed in UpdateInfo built by info() directly, and set the mode and
 * strategy fields themselves.
 */
package com.ch999.upgrade

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.Utils
import com.ch999.upgrade.service.ApkDownloadService
import model.DownloadCompleteEvent
import model.UpdateInfo
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testing.Backend
import testing.awaitMain
import java.io.File
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var backend: Backend
    /**
     * The bytes that every download is expected to reproduce.
     */
    private val apkBytes = "apk of 1.2.0".toByteArray()

    @Before
    fun setUp() {
        Utils.init(app)
        // State on UpgradeManager outlives a single test, so a custom style set elsewhere is
        // cleared first.
        UpgradeManager.uiData = null
        // The tests treat the installed version as 1.0.0, since "current" is expected to report no
        // update. "patch" and "minor" are newer only when compared part by part as numbers.
        val releases = mapOf(
            "newer" to listOf(release("0.9.0"), release("1.2.0")),
            "patch" to listOf(release("1.0.10")),
            "minor" to listOf(release("1.10.0")),
            "older" to listOf(release("0.9.9")),
            "current" to listOf(release("1.0.0")),
            "forced" to listOf(release("1.2.0", forced = true)),
            "arm" to listOf(release("1.2.0", arm64 = true)),
        )
        // The package goes under apk/, matching the /apk/app.apk path the tests expect in offers.
        File(folder.root, "releases.json").writeText(JSON.toJSONString(releases))
        File(folder.newFolder("apk"), "app.apk").writeBytes(apkBytes)
        backend = Backend(folder.root)
    }

    @After
    fun tearDown() = backend.close()

    /**
     * Every release points at the same app.apk; only the version and the forced and arm64 flags
     * vary.
     */
    private fun release(version: String, forced: Boolean = false, arm64: Boolean = false) = mapOf(
        "versionName" to version, "title" to "新版本 V", "description" to "说明", "confirm" to "更新",
        "cancel" to "取消", "isForced" to forced, "arm64Download" to arm64, "apk" to "app.apk",
    )

    /** Runs one check against the stand-in; returns what the callback got and the info shown, if any. */
    private fun check(appId: String, isAuto: Boolean, strategy: Int = UpgradeManager.STRATEGY_VERSION_ONE): Pair<Boolean, UpdateInfo?> {
        // The app id selects which list of releases the check sees.
        UpgradeManager.initWithAppId(appId)
        var result: Boolean? = null
        UpgradeManager.checkUpdate(app, isAuto, strategy) { result = it }
        awaitMain { result != null }
        // The upgrade screen gets the offer as a serializable extra; when no screen was started,
        // the info is null.
        val started = shadowOf(app).nextStartedActivity
        return result!! to started?.getSerializableExtra(JiujiUpgradeActivity.UPDATE_DATA) as UpdateInfo?
    }

    @Test
    fun newerVersionOpensTheUpgradeScreen() {
        // The global listener hears the same true as the callback, and hasNewVersion stays set.
        var heard: Boolean? = null
        UpgradeManager.setListener { heard = it }
        val (result, shown) = check("newer", isAuto = false)
        assertTrue(result)
        assertEquals("1.2.0", shown!!.versionName)
        assertEquals(backend.url("/apk/app.apk"), shown.url)
        assertEquals(true, heard)
        assertTrue(UpgradeManager.hasNewVersion)
    }

    @Test
    fun manifestMetaDataNamesTheAppToTheShippedReleases() {
        // Swaps in a Backend made without the folder, so the check depends on the app id that
        // initFromMetaData supplies.
        backend.close()
        backend = Backend()
        UpgradeManager.initFromMetaData()
        var result: Boolean? = null
        UpgradeManager.checkUpdate(app, isAuto = false) { result = it }
        awaitMain { result != null }
        assertEquals(true, result)
    }

    @Test
    fun sameVersionReportsFalseAndClearsTheRecord() {
        // A record for the installed version is dropped once the check finds nothing newer.
        UpgradeCache.saveRecord(UpgradeCache.Record().apply { time = 1; version = "1.0.0" })
        assertEquals(false to null, check("current", isAuto = false))
        assertNull(UpgradeCache.getCacheRecord())
        assertFalse(UpgradeManager.hasNewVersion)
    }

    @Test
    fun failedRequestReportsFalse() {
        assertEquals(false to null, check("unknown", isAuto = false))
        // The toast is posted to the main looper, so the looper is drained before the toast is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val toast = org.robolectric.shadows.ShadowToast.getLatestToast().view!!.findViewById<android.widget.TextView>(android.R.id.message)!!
        assertEquals("no release for AppId unknown", toast.text.toString())
    }

    @Test
    fun versionsComparePartByPart() {
        // 1.0.10 beats 1.0.0 on the third part, 10 against 0, and 0.9.9 loses on the first part.
        assertTrue(check("patch", isAuto = false).first)
        assertFalse(check("older", isAuto = false).first)
        // With 1.9.0 installed, 1.10.0 is still newer because 10 beats 9 as numbers, although
        // "1.10.0" sorts before "1.9.0" as text.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.9.0"
        assertTrue(check("minor", isAuto = false).first)
    }

    @Test
    fun manualCheckShowsItsSpinnerOnTheCallingScreen() {
        UpgradeManager.initWithAppId("current")
        for (screen in List(2) { Robolectric.buildActivity(android.app.Activity::class.java).setup() }) {
            var result: Boolean? = null
            UpgradeManager.checkUpdate(screen.get(), isAuto = false) { result = it }
            // The spinner dialog is built on the screen that asked, not on the application or an
            // earlier screen.
            assertSame(screen.get(), (ShadowDialog.getLatestDialog().context as ContextWrapper).baseContext)
            awaitMain { result != null }
            screen.pause().stop().destroy()
        }
    }

    @Test
    fun arm64DevicesGetTheArm64Package() {
        // With arm64Download set, the offer points at app_arm64.apk beside app.apk.
        assertEquals(backend.url("/apk/app_arm64.apk"), check("arm", isAuto = false).second!!.url)
    }

    @Test
    fun versionStrategyHidesADeclinedVersionFromAutomaticChecksOnly() {
        val info = check("newer", isAuto = true).second!!
        // Declining under the per-version strategy hides 1.2.0 from automatic checks only.
        // hasNewVersion stays true, a manual check and a forced release still get through, and
        // accepting with true lifts the hiding.
        UpgradeEvents.trackVersionOne(info, false)
        assertEquals(false to null, check("newer", isAuto = true))
        assertTrue(UpgradeManager.hasNewVersion)
        assertTrue(check("newer", isAuto = false).first)
        assertTrue(check("forced", isAuto = true).first)
        UpgradeEvents.trackVersionOne(info, true)
        assertTrue(check("newer", isAuto = true).first)
    }

    @Test
    fun dayStrategyHidesADeclinedOfferForADay() {
        val day = UpgradeManager.STRATEGY_DAY_ONE
        val info = check("newer", isAuto = true, day).second!!
        UpgradeEvents.trackDayOne(info, false)
        assertFalse(check("newer", isAuto = true, day).first)
        // Moving the stored decline time back 86,400,000 ms, one day, makes the offer show again.
        UpgradeCache.saveRecord(UpgradeCache.getCacheRecord()!!.apply { time -= 86_400_000 })
        assertTrue(check("newer", isAuto = true, day).first)
        UpgradeEvents.trackDayOne(info, true)
        assertTrue(check("newer", isAuto = true, day).first)
    }

    private fun info(url: String, background: Boolean = false) = UpdateInfo().apply {
        versionName = "1.2.0"; title = "新版本 V"; this.url = url; confirm = "更新"; cancel = "取消"
        setDownloadBackground(background)
    }

    private fun screen(info: UpdateInfo) = Robolectric.buildActivity(
        JiujiUpgradeActivity::class.java,
        Intent(app, JiujiUpgradeActivity::class.java).putExtra(JiujiUpgradeActivity.UPDATE_DATA, info),
    ).setup().get()

    @Test
    fun confirmDownloadsThePackageAndAsksToInstall() {
        // The screen is opened without a check, so the mode and strategy that a check would set
        // are written directly.
        UpgradeManager.mIsAuto = true
        UpgradeManager.mStrategy = UpgradeManager.STRATEGY_VERSION_ONE
        UpgradeManager.setCustomUiData(model.UpdateStyle().apply {
            gradientStartColor = "#FF5000"; gradientEndColor = "#FF8000"; buttonStartColor = "#FF5000"
            buttonEndColor = "#FF8000"; confirmTextColor = "#FFFFFF"; cancelTextColor = "#123456"
        })
        val activity = screen(info(backend.url("/apk/app.apk")))
        val confirm = activity.findViewById<android.widget.TextView>(R.id.tvConfirm)!!
        // The custom cancel colour #123456 is read with full alpha, 0xFF123456.
        assertEquals(0xFF123456.toInt(), activity.findViewById<android.widget.TextView>(R.id.tvCancel)!!.currentTextColor)
        // The title is the release title followed by its version name.
        assertEquals("新版本 V1.2.0", activity.findViewById<android.widget.TextView>(R.id.tvTitle)!!.text)
        confirm.performClick()
        val install = activity.getString(R.string.app_install)
        // When the download finishes, the confirm button switches to the install label and an
        // install intent with the apk mime type is started.
        awaitMain { confirm.text == install }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertArrayEquals(apkBytes, File(activity.getExternalFilesDir("apk")!!.path).readBytes())
        assertTrue(UpgradeCache.getUpdateHistory()!!.items.single().isIgnored)
    }

    @Test
    fun cancelIsRecordedBadUrlAsksToRetryAndBackgroundHandsOff() {
        UpgradeManager.mIsAuto = true
        UpgradeManager.mStrategy = UpgradeManager.STRATEGY_DAY_ONE
        val declined = screen(info(backend.url("/apk/app.apk")))
        // Cancelling under the day strategy finishes the screen and stores a record for 1.2.0 that
        // is not marked dismissed.
        declined.findViewById<android.view.View>(R.id.tvCancel)!!.performClick()
        assertTrue(declined.isFinishing)
        assertEquals("1.2.0" to false, UpgradeCache.getCacheRecord()!!.let { it.version to it.isDismissed })

        val activity = screen(info("not a url"))
        val confirm = activity.findViewById<android.widget.TextView>(R.id.tvConfirm)!!
        confirm.performClick()
        // An unparseable url fails at once with no wait, and the button offers a retry.
        assertEquals(activity.getString(R.string.app_download_fail_download), confirm.text)

        val handOff = screen(info(backend.url("/apk/app.apk"), background = true))
        handOff.findViewById<android.view.View>(R.id.tvConfirm)!!.performClick()
        // With background download set, confirm hands the work to ApkDownloadService and closes
        // the screen.
        assertEquals(ApkDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertTrue(handOff.isFinishing)
    }

    private fun runService(url: String): ApkDownloadService {
        val intent = Intent(app, ApkDownloadService::class.java).putExtra("data", info(url, background = true))
        // create and startCommand drive the service's own lifecycle callbacks directly.
        return Robolectric.buildService(ApkDownloadService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun backgroundDownloadNotifiesAndPostsTheEvent() {
        val locale = Locale.getDefault()
        // The default locale is switched to German for this test and put back at the end.
        Locale.setDefault(Locale.GERMANY)
        val events = mutableListOf<Any>()
        val receiver: (Any) -> Unit = { events += it }
        // Events reach the lambda registered here until it is unregistered.
        UpgradeEvents.register(receiver)
        runService(backend.url("/apk/app.apk"))
        awaitMain { events.isNotEmpty() }
        UpgradeEvents.unregister(receiver)
        val event = events.single() as DownloadCompleteEvent
        assertEquals("1.2.0", event.versionName)
        assertArrayEquals(apkBytes, File(event.path!!).readBytes())
        // The finished download starts the install screen with the file path and posts one
        // notification, and the background flag is cleared.
        assertEquals(event.path, shadowOf(app).nextStartedActivity.getStringExtra(JiujiUpgradeActivity.INSTALL_PATH))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(manager).allNotifications.size)
        assertFalse(UpgradeManager.downloadBackgroundIng)
        Locale.setDefault(locale)
    }

    @Test
    fun failedBackgroundDownloadOpensTheScreenToRetry() {
        runService(backend.url("/apk/missing.apk"))
        var started: Intent? = null
        awaitMain { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        // A failed background download reopens the upgrade screen with the retry text on its
        // confirm button.
        assertEquals(app.getString(R.string.app_download_fail_download), started!!.getStringExtra(JiujiUpgradeActivity.CONFIRM_TEXT))
    }
}
