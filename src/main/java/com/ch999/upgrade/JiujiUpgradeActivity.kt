/*
 * Shows an upgrade prompt built from a serialized UpdateInfo in the launching intent, styled from
 * UpgradeManager.uiData, and lets the user accept or decline it. onCreate applies the style, then
 * runs setUp, then readIntentExtras, so an install path or confirm text from the intent replaces
 * the button text that setUp wrote. Confirm either hands the download to ApkDownloadService and
 * closes, or downloads here through DownloadManager, showing progress on the confirm button and
 * then calling ApkInstaller. The confirm button's text also acts as state: when it equals the
 * app_install string, a click installs apkFile instead of downloading.
 */
package com.ch999.upgrade

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.webkit.URLUtil
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ToastUtils
import com.ch999.lib.common.extension.dp
import com.ch999.upgrade.common.CommonConfig
import com.ch999.upgrade.databinding.ActivityJiujiUpgradeBinding
import com.ch999.upgrade.download.DownloadManager
import com.ch999.upgrade.observable.StatusObservable
import com.ch999.upgrade.service.ApkDownloadService
import com.ch999.upgrade.util.ApkInstaller
import com.ch999.upgrade.util.NotificationUtil
import java.io.File
import model.UpdateInfo
import model.UpdateStyle

class JiujiUpgradeActivity : AppCompatActivity() {

    private lateinit var viewBinding: ActivityJiujiUpgradeBinding
    private val notificationUtil: NotificationUtil by lazy {
        NotificationUtil(this@JiujiUpgradeActivity)
    }

    /**
     * Set once in setUp; after that the click handlers and trackClick read it as non-null, because
     * setUp finishes and returns before attaching any listener when it is missing.
     */
    private var updateInfo: UpdateInfo? = null
    /**
     * Holds the APK to install: set from the intent's install path or when a download completes,
     * and cleared when a download starts or fails.
     */
    private var apkFile: File? = null
    private var installPath: String? = null

    companion object {
        const val INSTALL_PATH = "install_path"
        const val UPDATE_DATA = "update_data"
        const val CONFIRM_TEXT = "confirm_text"
    }

    /**
     * Every close path, including the early finish in setUp and the one in startDownloadService,
     * plays the bottom slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            R.anim.upgrade_bottom_enter,
            R.anim.upgrade_bottom_exit,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityJiujiUpgradeBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        // Styling must run after inflation, and readIntentExtras must run after setUp so that its
        // texts are the ones left on the confirm button.
        applyStyle()
        setUp()
        readIntentExtras()
    }

    /**
     * The service receives updateInfo under the "data" key, and the activity closes right away, so
     * progress is not shown here.
     */
    private fun startDownloadService() {
        val intent = Intent(this, ApkDownloadService::class.java)
        intent.putExtra("data", updateInfo)
        startService(intent)
        finish()
    }

    private fun downloadApk() {
        val apkDir = getExternalFilesDir("apk")
        if (apkDir?.exists() == false) {
            apkDir.mkdirs()
        }
        val apkPath = apkDir!!.path + ""
        val apkFile = File(apkPath)
        val url = updateInfo?.url
        if (apkFile.exists()) {
            apkFile.delete()
        }
        // Clearing apkFile before the download starts means an install click during the download
        // has no stale file to install.
        this.apkFile = null
        viewBinding.tvConfirm.text = ""
        setCancelVisible(false)
        // The click handler only gets here after isValidUrl passed, so url is non-null on that
        // path.
        url?.let { it ->
            DownloadManager.download(it, object : DownloadManager.DownloadCallback {
                @SuppressLint("")
                override fun loading(progress: Long) {
                    viewBinding.tvConfirm.text = String.format("", progress.toFloat() / total * 100) + "%"
                }

                // loading divides by this value, which stays 0 until start stores the total size.
                var total = 0L
                override fun start(total: Long) {
                    this.total = total
                }

                // The path argument is ignored and the locally built apkFile is installed at once;
                // the button then switches to install mode so the user can retry the install.
                override fun complete(path: String?) {
                    this@JiujiUpgradeActivity.apkFile = apkFile
                    ApkInstaller.install(apkFile, this@JiujiUpgradeActivity)
                    setCancelVisible(true)
                    viewBinding.tvConfirm.text = getString(R.string.app_install)
                    viewBinding.tvConfirm.isEnabled = true
                }

                // Re-enables the button and shows cancel again so the user can retry or leave;
                // apkFile stays null, so an install click has nothing to open.
                override fun fail(err: String?) {
                    ToastUtils.showShort(err ?: "")
                    viewBinding.tvConfirm.text = getString(R.string.app_download_fail_download)
                    viewBinding.tvConfirm.isEnabled = true
                    setCancelVisible(true)
                    this@JiujiUpgradeActivity.apkFile = null
                }

            }, apkFile, 0L)
        }

        viewBinding.tvConfirm.requestFocus()
    }

    /**
     * Types 1 and 2 get their own icons; any other value, including 0 or a negative number, uses
     * the third icon.
     */
    private fun getLogoIcon(type: Int): Int {
        return when (type) {
            1 -> R.mipmap.upgrade_logo_one_icon
            2 -> R.mipmap.upgrade_logo_two_icon
            else -> R.mipmap.upgrade_logo_three_icon
        }
    }

    @ColorInt
    private fun getGradientEndColor(updateStyle: UpdateStyle): Int {
        // A color set on the style wins; otherwise the fallback is chosen by type 1, 2 or any
        // other value. Color.parseColor throws IllegalArgumentException for a string it cannot
        // parse.
        val colorValue = updateStyle.gradientEndColor ?: when (updateStyle.type) {
            1 -> ""
            2 -> ""
            else -> ""
        }
        return Color.parseColor(colorValue)
    }

    @ColorInt
    private fun getGradientStartColor(updateStyle: UpdateStyle): Int {
        val colorValue = updateStyle.gradientStartColor ?: when (updateStyle.type) {
            1 -> ""
            2 -> ""
            else -> ""
        }
        return Color.parseColor(colorValue)
    }

    @ColorInt
    private fun getButtonStartColor(updateStyle: UpdateStyle): Int {
        val colorValue = updateStyle.buttonStartColor ?: when (updateStyle.type) {
            1 -> ""
            2 -> ""
            else -> ""
        }
        return Color.parseColor(colorValue)
    }

    @ColorInt
    private fun getButtonEndColor(updateStyle: UpdateStyle): Int {
        val colorValue = updateStyle.buttonEndColor ?: when (updateStyle.type) {
            1 -> ""
            2 -> ""
            else -> ""
        }
        return Color.parseColor(colorValue)
    }

    @ColorInt
    private fun getConfirmTextColor(updateStyle: UpdateStyle): Int {
        // Unlike the gradient getters, a blank string falls back here as well as null.
        val colorValue = updateStyle.confirmTextColor.takeUnless { it.isNullOrBlank() } ?: ""
        return Color.parseColor(colorValue)
    }

    @ColorInt
    private fun getCancelTextColor(updateStyle: UpdateStyle): Int {
        val colorValue = updateStyle.cancelTextColor.takeUnless { it.isNullOrBlank() } ?: ""
        return Color.parseColor(colorValue)
    }

    private fun readIntentExtras() {
        // orEmpty makes installPath non-null from here on; only a non-empty path sets apkFile and
        // switches the button to install mode.
        installPath = intent?.getStringExtra(INSTALL_PATH).orEmpty()
        if (installPath?.isNotEmpty() == true) {
            apkFile = File(installPath)
            viewBinding.tvConfirm.text = getString(R.string.app_install)
        }

        // This text replaces both the install label and updateInfo.confirm; if it differs from the
        // app_install string, a click downloads even when an install path was given.
        intent?.getStringExtra(CONFIRM_TEXT)?.let {
            viewBinding.tvConfirm.text = it
        }
    }

    /**
     * The URL must pass both URLUtil.isValidUrl and a full match of Patterns.WEB_URL.
     */
    private fun isValidUrl(urlStr: String?): Boolean {
        if (urlStr == null) return false
        if (urlStr.isBlank()) return false
        return URLUtil.isValidUrl(urlStr) && Patterns.WEB_URL.matcher(urlStr).matches()
    }

    /**
     * Clicks are tracked only for automatic checks, and only under the two strategies named here;
     * any other strategy logs nothing.
     */
    private fun trackClick(agreement: Boolean) {
        if (UpgradeManager.mIsAuto) {
            when (UpgradeManager.mStrategy) {
                UpgradeManager.STRATEGY_VERSION_ONE -> {
                    UpgradeEvents.trackVersionOne(updateInfo!!, agreement)
                }
                UpgradeManager.STRATEGY_DAY_ONE -> {
                    UpgradeEvents.trackDayOne(updateInfo!!, agreement)
                }
            }
        }
    }

    /**
     * cornerRadii takes x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners, so only the bottom corners are rounded; with cornerRadius 12, both bottom corners
     * become 12dp. A background that is not a GradientDrawable is left unchanged.
     */
    private fun applyCornerRadius(updateStyle: UpdateStyle) {
        viewBinding.layoutContent.background.let {
            if (it is GradientDrawable) {
                it.cornerRadii = floatArrayOf(
                    0f,
                    0f,
                    0f,
                    0f,
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                )
            }
        }
    }

    /**
     * The confirm button gets a left-to-right gradient from the button start color to the end
     * color, with its own corner radius.
     */
    private fun applyButtonStyle(updateStyle: UpdateStyle) {
        val colorRange = intArrayOf(getButtonStartColor(updateStyle), getButtonEndColor(updateStyle))
        val confirmTextColor = getConfirmTextColor(updateStyle)
        val cancelTextColor = getCancelTextColor(updateStyle)
        viewBinding.tvConfirm.setTextColor(confirmTextColor)
        viewBinding.tvCancel.setTextColor(cancelTextColor)
        viewBinding.tvConfirm.background.let {
            if (it is GradientDrawable) {
                it.colors = colorRange
                it.cornerRadius = updateStyle.buttonCornerRadius.dp
                it.gradientType = GradientDrawable.LINEAR_GRADIENT
                it.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            }
        }
    }

    private fun applyHeaderStyle(updateStyle: UpdateStyle) {
        // An iconResId that is null or 0 falls back to the icon for the type; for example,
        // iconResId 0 with type 2 shows upgrade_logo_two_icon.
        val logoIcon = updateStyle.iconResId ?: getLogoIcon(updateStyle.type)
        viewBinding.ivLogo.setImageResource(logoIcon.takeUnless { it == 0 }
            ?: getLogoIcon(updateStyle.type))
        val colorRange =
            intArrayOf(getGradientStartColor(updateStyle), getGradientEndColor(updateStyle))
        viewBinding.layoutHeader.background.let {
            if (it is GradientDrawable) {
                it.colors = colorRange
                it.gradientType = GradientDrawable.LINEAR_GRADIENT
                it.orientation = GradientDrawable.Orientation.TOP_BOTTOM
                // The header rounds only its top corners and the content rounds only its bottom
                // ones, so together they form a single rounded card.
                it.cornerRadii = floatArrayOf(
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                    updateStyle.cornerRadius.dp,
                    0f,
                    0f,
                    0f,
                    0f
                )
            }
        }
    }

    /**
     * Without uiData, the drawables and colors from the layout stay as they are.
     */
    private fun applyStyle() {
        UpgradeManager.uiData?.let { updateStyle ->
            applyHeaderStyle(updateStyle)
            applyCornerRadius(updateStyle)
            applyButtonStyle(updateStyle)
        }
    }

    private fun setCancelVisible(value: Boolean) {
        viewBinding.tvCancel.visibility = if (value) View.VISIBLE else View.GONE
    }

    /**
     * Status is published only when the check was automatic.
     */
    private fun sendStatus(status: Int) {
        if (!UpgradeManager.mIsAuto) return
        StatusObservable.getInstance().notifyStatus(status)
    }

    @SuppressLint("")
    private fun setUp() {
        // A missing extra, or one of another type, closes the prompt; the return stops any text or
        // listener from being set.
        val updateInfo = intent?.getSerializableExtra(UPDATE_DATA) as? UpdateInfo
        this.updateInfo = updateInfo
        if (updateInfo == null) {
            finish()
            return
        }

        viewBinding.tvDescription.text = updateInfo.description
        viewBinding.tvConfirm.text = this.updateInfo?.confirm
        viewBinding.tvCancel.text = this.updateInfo?.cancel
        viewBinding.tvTitle.text = "${this.updateInfo?.title}${this.updateInfo?.versionName}"

        // On a forced update, declining finishes every activity in the task and then ends the
        // process, so the finish below is reached only for optional updates.
        viewBinding.tvCancel.setOnClickListener {
            trackClick(false)
            if (this.updateInfo?.isForced == true) {
                finishAffinity()
                android.os.Process.killProcess(android.os.Process.myPid())
                kotlin.system.exitProcess(0)
            }
            finish()
        }

        viewBinding.tvConfirm.setOnClickListener {
            // The label compared here decides between installing and downloading, so changing the
            // install string or the button text changes this branch.
            val isInstall = getString(R.string.app_install) == viewBinding.tvConfirm.text?.toString()
            if (isInstall) {
                apkFile?.let { file ->
                    ApkInstaller.install(file, this@JiujiUpgradeActivity)
                }
                // For background downloads, the download notification is cancelled once the user
                // chooses to install.
                if (this@JiujiUpgradeActivity.updateInfo?.downloadBackground == true) {
                    notificationUtil.cancel()
                }
                return@setOnClickListener
            }

            // An invalid URL leaves the button enabled with the failure text, so the next click
            // tries the download again.
            if (!isValidUrl(updateInfo.url)) {
                ToastUtils.showShort("下载地址无效")
                viewBinding.tvConfirm.text = getString(R.string.app_download_fail_download)
                return@setOnClickListener
            }

            // The button stays disabled until the download's complete or fail callback turns it
            // back on; on the service path the activity closes instead.
            viewBinding.tvConfirm.isEnabled = false
            trackClick(true)
            this@JiujiUpgradeActivity.updateInfo?.let {
                if (it.downloadBackground) {
                    startDownloadService()
                } else {
                    downloadApk()
                }
            }
        }
    }

    /**
     * UPDATE_EVENT_CANCEL is sent on every pause, whichever button led to it.
     */
    override fun onPause() {
        super.onPause()
        sendStatus(CommonConfig.UPDATE_EVENT_CANCEL)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is swallowed so the upgrade dialog cannot be dismissed with it
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
