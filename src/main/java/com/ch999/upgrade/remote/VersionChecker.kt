/*
 * Asks the upgrade server for an app's latest version, using the test endpoint when
 * UpgradeManager.isTest() is true. The request sends the app's version name in a Platform header
 * and AppId as a parameter, and the result is delivered to the given callback.
 */
package com.ch999.upgrade.remote

import android.content.Context
import com.blankj.utilcode.util.AppUtils
import com.ch999.upgrade.UpgradeManager
import com.scorpio.baselib.http.HttpHelper
import model.UpdateInfo

class VersionChecker {
    private val upgradeUrl = "https://upgrade.example/saasManager/api/appUpgradeDetail/getUpdateVersion/v2"
    private val testUpgradeUrl = "https://upgrade-dev.example/saasManager/api/appUpgradeDetail/getUpdateVersion/v2"

    /**
     * 检查版本更新
     */
    fun checkVersion(context: Context?, appId: String, resultCallback: UpgradeCallback<UpdateInfo>) {
        val url = if (UpgradeManager.isTest()) {
            testUpgradeUrl
        } else {
            upgradeUrl
        }
        HttpHelper()
            .request()
            .url(url)
            .addHeader("Platform", "Android/${AppUtils.getAppVersionName()}")
            .addParam("AppId",appId)
            .tag(context!!)
            .build()
            .readTimeout(TIME_OUT)
            .writeTimeout(TIME_OUT)
            .connectTimeout(TIME_OUT)
            .execute(resultCallback)

    }

    companion object {
        private const val TIME_OUT = 15000L
    }
}
