/*
 * Downloads an update APK in the background when started with an UpdateInfo under the "data"
 * extra. Each start replaces the stored UpdateInfo and, if it has a URL, deletes any old
 * upgrade_app.apk and hands a valid URL to DownloadManager. Progress appears as a notification. On
 * completion it posts a DownloadCompleteEvent and opens JiujiUpgradeActivity to install; on
 * failure it opens the same activity with a failure text. UpgradeManager.downloadBackgroundIng is
 * true from download start until either end, after which the service stops itself.
 */
package com.ch999.upgrade.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Patterns
import android.webkit.URLUtil
import com.ch999.upgrade.JiujiUpgradeActivity
import com.ch999.upgrade.R
import com.ch999.upgrade.UpgradeEvents
import com.ch999.upgrade.UpgradeManager
import com.ch999.upgrade.download.DownloadManager
import com.ch999.upgrade.util.NotificationUtil
import model.DownloadCompleteEvent
import model.UpdateInfo
import java.io.File
import java.math.BigDecimal
import java.util.Locale

class ApkDownloadService : Service() {
    /**
     * Set by each onStartCommand and read by the callbacks and prompts, so a later start changes
     * what an earlier download reports.
     */
    private var updateInfo: UpdateInfo? = null

    private val notificationUtil by lazy { NotificationUtil(this@ApkDownloadService) }

    private fun downloadApk(url: String?) {
        if (url == null) return
        val downFilePath = getExternalFilesDir("apk")
        if (downFilePath != null) {
            if (!downFilePath.exists()) {
                downFilePath.mkdirs()
            }
        }

        val apkPath = downFilePath?.path + "/upgrade_app.apk"
        val mApkFile = File(apkPath)
        // Removes the previous APK at the same path before downloading again.
        if (mApkFile.exists()) {
            mApkFile.delete()
        }

        // An invalid URL ends here silently, with no download, notification or flag change.
        if (isValidUrl(url)) {
            DownloadManager.download(
                url,
                object : DownloadManager.DownloadCallback {
                    // Size reported by start(), which loading divides by.
                    var totalSize: Long = 0L

                    override fun start(size: Long) {
                        totalSize = size
                        UpgradeManager.downloadBackgroundIng = true
                    }

                    override fun loading(received: Long) {
                        // For example, 1,536 of 2,048 bytes gives "75.00" for the text and 75 as
                        // the bar value.
                        val decimalFormat = String.format(Locale.ROOT, "%.2f", 100 * (received.toFloat() / totalSize))    //四舍五入
                        // Rounds half up for the progress bar, so "33.50" becomes 34.
                        val progress = BigDecimal(decimalFormat).setScale(0, BigDecimal.ROUND_HALF_UP).toInt()
                        notificationUtil.showNotification(
                            "下载进度：" + decimalFormat + "%",
                            progress
                        )
                    }

                    override fun fail(err: String?) {
                        notificationUtil.cancel()
                        showDownloadFailed()
                        UpgradeManager.downloadBackgroundIng = false
                        stopSelf()
                    }

                    override fun complete(path: String?) {
                        UpgradeEvents.post(
                            DownloadCompleteEvent(
                                updateInfo?.versionName,
                                path
                            )
                        )
                        // Only opens the install screen when the path is non-null, but the
                        // notification is shown either way.
                        showInstallPrompt(path)
                        notificationUtil.showNotification(
                            getString(R.string.app_to_install),
                            100,
                            true,
                            path,
                            updateInfo
                        )
                        UpgradeManager.downloadBackgroundIng = false
                        stopSelf()
                    }
                },
                mApkFile,
                0,
            )
        }
    }

    private fun isValidUrl(urlStr: String?): Boolean {
        if (urlStr == null) {
            return false
        }
        if (urlStr.isBlank()) {
            return false
        }
        // Both the URLUtil check and the WEB_URL pattern must accept the string.
        return URLUtil.isValidUrl(urlStr) && Patterns.WEB_URL.matcher(urlStr).matches()
    }

    private fun showDownloadFailed(){
        val intent = Intent(this@ApkDownloadService, JiujiUpgradeActivity::class.java)
        intent.putExtra(JiujiUpgradeActivity.CONFIRM_TEXT,getString(R.string.app_download_fail_download))
        intent.putExtra(JiujiUpgradeActivity.UPDATE_DATA,updateInfo)
        // NEW_TASK is required because the activity is started from a service rather than an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    private fun showInstallPrompt(path:String?){
        if (path == null) return
        val intent = Intent(this@ApkDownloadService, JiujiUpgradeActivity::class.java)
        intent.putExtra(JiujiUpgradeActivity.INSTALL_PATH,path)
        intent.putExtra(JiujiUpgradeActivity.UPDATE_DATA,updateInfo)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onBind(intent: Intent?): IBinder {
        // Returns a bare Binder with no methods, so binding gives clients nothing to call.
        return Binder()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing extra, or one of another type, yields null, and then nothing is downloaded.
        updateInfo = intent?.getSerializableExtra("data") as? UpdateInfo
        updateInfo?.url?.let {
            downloadApk(it)
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
