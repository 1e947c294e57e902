/*
 * One release offer as the upgrade flow reads it: link, version, dialog texts and flags. Being
 * Serializable, it can be passed as an Intent extra.
 */
package model

import java.io.Serializable

/** One release offered by the version service. */
class UpdateInfo : Serializable {
    var url: String? = null
    var versionName: String? = null
    var title: String? = null
    var description: String? = null
    var confirm: String? = null
    var cancel: String? = null
    var isForced: Boolean = false
    var arm64Download: Boolean = false
    var downloadBackground: Boolean = false
        /**
         * Changed only through setDownloadBackground below.
         */
        private set

    fun setDownloadBackground(downloadBackground: Boolean) {
        this.downloadBackground = downloadBackground
    }
}
