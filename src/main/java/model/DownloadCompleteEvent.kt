package model

/** Posted through UpgradeEvents when a background download has written the APK to [path]. */
data class DownloadCompleteEvent(val versionName: String?, val path: String?)
