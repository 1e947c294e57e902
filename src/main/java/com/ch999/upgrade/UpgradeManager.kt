/*
 * Checks a remote service for a newer app build and decides whether to open the upgrade screen.
 * Callers first set the app id with initFromMetaData or initWithAppId, then call checkUpdate. That
 * stores the auto and strategy flags in singleton state, may show a progress dialog, and asks
 * VersionChecker for an UpdateInfo. On success the download URL may be rewritten for 64-bit
 * devices. performUpdate then compares versions and applies shouldShowUpdate's throttling before
 * starting JiujiUpgradeActivity, and reports the outcome through the per-call callback, the
 * registered UpgradeListener and hasNewVersion.
 */
package com.ch999.upgrade

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.view.Gravity
import model.UpdateInfo
import model.UpdateStyle
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.MetaDataUtils
import com.blankj.utilcode.util.ToastUtils
import com.ch999.lib.common.extension.safeDismiss
import com.ch999.lib.common.extension.safeShow
import com.ch999.upgrade.remote.UpgradeCallback
import com.ch999.upgrade.remote.VersionChecker
import com.ch999.upgrade.widget.UpgradeProgressDialog
import okhttp3.Call

object UpgradeManager {

    const val UPGRADE_PAGE_URL = "JiujiUpgrade"

    /**
     * Passed to checkVersion on every check, and stays empty until one of the init methods runs.
     */
    private var mAppID: String = ""

    /** 策略：当前使用的更新策略 */
    var mStrategy = 1

    /** 策略：仅版本一次 */
    var STRATEGY_VERSION_ONE = 1

    /** 策略：仅一天一次 */
    var STRATEGY_DAY_ONE = 2

    /** 策略：是否为自动检查更新 */
    var mIsAuto = true

    /** 是否有新版本更新 */
    var hasNewVersion = false

    /**
     * Created by a manual check on its screen; both the success and the error path of checkUpdate
     * dismiss and drop it, so the next check makes a new one on its own screen.
     */
    private var mProgressDialog: UpgradeProgressDialog? = null

    /** 数据源接口 */
    private var httpDataSource: VersionChecker? = null

    /** 后台下载的状态 */
    private var downloadBackground: Boolean = false
    /**
     * While true, checkUpdate returns before querying: a manual check shows a toast and an
     * automatic check returns silently.
     */
    var downloadBackgroundIng: Boolean = false

    /** 监听器接口 */
    fun interface UpgradeListener { fun onResult(hasNewVersion: Boolean) }
    /**
     * Only one listener is kept; setListener replaces any earlier one.
     */
    private var listener: UpgradeListener? = null

    /** 发布/测试环境 */
    private var isTestEnvironment: Boolean = false

    /** 自定义页面数据 */
    var uiData: UpdateStyle? = null

    /** 使用meta-data */
    @JvmStatic
    fun initFromMetaData() {
        // Both init paths reload the background-download switch from UpgradeCache, so a value
        // saved by setDownloadBackground is restored on the next start.
        mAppID = MetaDataUtils.getMetaDataInApp("upgrade_key")
        downloadBackground = UpgradeCache.isBackgroundDownloadEnabled()
    }

    /** 手动传appId */
    @JvmStatic
    fun initWithAppId(appId: String) {
        mAppID = appId
        downloadBackground = UpgradeCache.isBackgroundDownloadEnabled()
    }

    /** 设置发布/测试环境 */
    @JvmStatic
    fun setTest(isTest: Boolean) {
        isTestEnvironment = isTest
    }

    /** 是否为测试环境 */
    @JvmStatic
    fun isTest(): Boolean {
        return isTestEnvironment
    }

    /** 自定义页面数据 */
    @JvmStatic
    fun setCustomUiData(uiData: UpdateStyle) {
        this.uiData = uiData
    }

    /** 监听器 */
    fun setListener(listener: UpgradeListener) {
        this.listener = listener
    }

    /** 是否后台下载 */
    @JvmStatic
    fun isDownloadBackground(): Boolean {
        return downloadBackground
    }

    /**
     * 设置后台下载开关
     */
    @JvmStatic
    fun setDownloadBackground(isDownloadBackground: Boolean) {
        this.downloadBackground = isDownloadBackground
        // Persisted here so that the init methods can read it back later.
        UpgradeCache.setBackgroundDownloadEnabled(downloadBackground)
    }

    /**
     * 释放升级相关资源
     */
    fun releaseDataSource() {
        // checkUpdate creates a new VersionChecker whenever this is null, so a later check still
        // works after release.
        httpDataSource = null
    }

    /**
     * 检查手机是否支持arm64架构
     * @return true-支持，false-不支持(只有armv7a)
     */
    private fun isArm64Supported(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0+ 支持查询具体的 ABI
            // 检查 64位 ABI 数组中是否有元素
            Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
        } else {
            // Android 5.0 以下通常都是 32 位设备
            false
        }
    }

    /**
     * 是否弹出更新窗口：强制更新或手动检查时总是弹出，
     * 自动检查时按当前策略（一天一次 / 同一版本一次）判断
     */
    private fun shouldShowUpdate(updateInfo: UpdateInfo): Boolean {
        // 1. 强制更新 -> 直接允许
        if (updateInfo.isForced) return true

        // 2. 手动更新 -> 直接允许
        if (!mIsAuto) return true

        // For example, with STRATEGY_DAY_ONE a record saved 3600 seconds ago for "2.1" and not
        // dismissed hides a "2.1" offer. After 86400 seconds, for "2.2", or once the record is
        // dismissed, the offer shows again. Any other strategy value falls to else and always
        // shows.
        return when (mStrategy) {
            STRATEGY_DAY_ONE -> {
                val record = UpgradeCache.getCacheRecord()
                val isSuppressed = record != null &&
                    record.time > 0 &&
                    !record.isDismissed &&
                    ((System.currentTimeMillis() - record.time) / 1000) < 86400 &&
                    record.version == updateInfo.versionName
                !isSuppressed
            }
            // The offer is hidden when the history holds an entry for the same versionName that is
            // not ignored; ignored entries never block it.
            STRATEGY_VERSION_ONE -> {
                val items = UpgradeCache.getUpdateHistory()?.items
                var contained = false
                if (items != null) {
                    for (historyItem in items) {
                        if (historyItem.version == updateInfo.versionName
                            && !historyItem.isIgnored
                        ) {
                            contained = true
                            break
                        }
                    }
                }
                !contained
            }
            else -> true
        }
    }

    /**
     * 检查更新
     * @param isAuto 是否自动检查更新
     * @param strategy 更新策略
     * @param checkCallback 更新检查结果回调 可选,是否有新版本
     */
    @JvmStatic
    fun checkUpdate(context: Context, isAuto: Boolean = true, strategy: Int = STRATEGY_VERSION_ONE, checkCallback: ((hasNewVersion: Boolean) -> Unit)? = null
    ) {
        // shouldShowUpdate and performUpdate read these stored values later, once the response
        // arrives, instead of receiving them as arguments.
        mIsAuto = isAuto
        mStrategy = strategy

        if (httpDataSource == null) {
            httpDataSource = VersionChecker()
        }

        // 显示进度
        if (!mIsAuto) {
            // A manual check made during a background download only shows a toast, and
            // checkCallback is not called.
            if (downloadBackgroundIng) {
                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).setTextColor(Color.parseColor("#ffffff")).setBgColor(
                        Color.parseColor("#CC000000")).show("升级版本正在下载中...")
                return
            }
            if (mProgressDialog == null)
                mProgressDialog = UpgradeProgressDialog(context)
            mProgressDialog?.safeShow()
        } else if (downloadBackgroundIng) {
            // An automatic check made during a background download ends here without invoking
            // checkCallback.
            return
        }
        httpDataSource?.checkVersion(context, mAppID, object : UpgradeCallback<UpdateInfo>(context) {
            override fun onSucc(info: UpdateInfo?, method: String?, error: String?, errorCode: Int) {
                mProgressDialog?.safeDismiss()
                mProgressDialog = null
                // When info is null, checkCallback receives false, as on the error path.
                if (info == null) checkCallback?.invoke(false)
                if (info != null) {
                    // 检查是否需要使用arm64架构的包
                    if (info.arm64Download) {
                        // The URL is rewritten only when the server sets arm64Download, the device
                        // reports at least one 64-bit ABI, and the URL contains ".apk".
                        if (isArm64Supported()) {
                            val url = info.url
                            if (url != null && url.contains(".apk")) {
                                info.url = toArm64Url(info.url)
                            }
                        }
                    }
                    // Carries the current background-download switch into the info that is passed
                    // to the upgrade activity.
                    info.setDownloadBackground(downloadBackground)
                    performUpdate(info, context, checkCallback)
                }
            }

            override fun onError(call: Call, e: Exception, errorCode: Int) {
                mProgressDialog?.safeDismiss()
                mProgressDialog = null
                val message = e.message
                // The error text is shown only for manual checks, but checkCallback always
                // receives false.
                if (message != null && !isAuto) {
                    // 只有在手动更新时才提示错误
                    ToastUtils.showShort(message)
                }
                checkCallback?.invoke(false)
            }
        })
    }

    /**
     * For example, "dl/app.apk" splits into "dl/app", which becomes "dl/app_arm64.apk". If the
     * text before ".apk" is empty, the original url is returned; a null url gives "".
     */
    private fun toArm64Url(url: String?): String {
        return when (url) {
            null -> ""
            else -> {
                var baseUrl = url.split(".apk").getOrNull(0)
                baseUrl = if (baseUrl != null && baseUrl.isNotEmpty()) {
                    "${baseUrl}_arm64.apk"
                } else {
                    ""
                }
                baseUrl.takeIf { it.isNotEmpty() } ?:url
            }
        }
    }


    /**
     * Keeps the first dot and joins the remaining parts, each padded to four digits: "1.2.3" becomes
     * "1." plus "00020003", which is 1.00020003, so 1.10.0 stays above 1.9.0; "10" becomes 10.0. A
     * non-numeric string makes Double.valueOf throw NumberFormatException.
     */
    private fun parseVersion(versionCode: String): Double {
        return if (versionCode.contains(".")) {
            // 保留第一个点，之后每段补足四位再拼接，例如 1.2.3 -> 1.00020003
            val versionStr = (versionCode.substring(0, versionCode.indexOf('.') + 1)
                    + versionCode.substring(versionCode.indexOf('.') + 1).split(".")
                        .joinToString("") { it.padStart(4, '0') })
            java.lang.Double.valueOf(versionStr)
        } else {
            java.lang.Double.valueOf(versionCode)
        }
    }

    /**
     * 执行升级操作
     */
    private fun performUpdate(updateInfo: UpdateInfo?, context: Context, callback: ((Boolean) -> Unit)?) {

        if (updateInfo == null) {
            callback?.invoke(false)
        }

        if(updateInfo != null){
            val newVersionCode = parseVersion(updateInfo.versionName!!)
            val currentVersionCode = parseVersion(AppUtils.getAppVersionName())

            // With installed "1.2.3" (1.00020003) and remote "1.3.0" (1.00030000), the activity opens
            // only if the URL is present and shouldShowUpdate allows it.
            if (newVersionCode > currentVersionCode && !updateInfo.url.isNullOrEmpty() && shouldShowUpdate(updateInfo)
            ) {
                callback?.invoke(true)
                val intent = Intent(context, JiujiUpgradeActivity::class.java)
                intent.putExtra(JiujiUpgradeActivity.UPDATE_DATA, updateInfo)
                // Needed because the context passed to checkUpdate may not be an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                callback?.invoke(false)
                // When the remote version string equals the installed one, the app is already
                // current, so the cached suppression record is cleared.
                if (updateInfo.versionName == AppUtils.getAppVersionName()) {
                    UpgradeCache.clearRecord()
                }
                if (!mIsAuto) {
                    ToastUtils.showShort("您已经是最新本版了")
                }
            }
            // Ignores throttling: this is true whenever the remote version is newer and has a URL,
            // even if no screen was shown, and the listener receives the same value.
            hasNewVersion = !updateInfo.url.isNullOrEmpty() && parseVersion(updateInfo.versionName!!) > parseVersion(AppUtils.getAppVersionName())
            listener?.onResult(hasNewVersion)
        }

    }

}
