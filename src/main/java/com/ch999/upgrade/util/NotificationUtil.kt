package com.ch999.upgrade.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.ch999.upgrade.JiujiUpgradeActivity
import model.UpdateInfo

/** The download's notification: progress while it runs, then a tap that opens the install prompt. */
class NotificationUtil(private val context: Context) {
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "upgrade", NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun showNotification(text: String, progress: Int) = showNotification(text, progress, false, null, null)

    fun showNotification(text: String, progress: Int, done: Boolean, path: String?, updateInfo: UpdateInfo?) {
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(if (done) android.R.drawable.stat_sys_download_done else android.R.drawable.stat_sys_download)
            .setContentTitle(updateInfo?.title ?: context.applicationInfo.loadLabel(context.packageManager))
            .setContentText(text)
            .setOnlyAlertOnce(true)
            .setProgress(100, progress, false)
            .setOngoing(!done)
            .setAutoCancel(done)
        if (done) {
            val intent = Intent(context, JiujiUpgradeActivity::class.java)
                .putExtra(JiujiUpgradeActivity.INSTALL_PATH, path)
                .putExtra(JiujiUpgradeActivity.UPDATE_DATA, updateInfo)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        }
        manager.notify(ID, builder.build())
    }

    fun cancel() = manager.cancel(ID)

    companion object {
        const val ID = 999
        private const val CHANNEL = "upgrade_download"
    }
}
