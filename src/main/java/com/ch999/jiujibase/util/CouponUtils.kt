package com.ch999.jiujibase.util

import android.content.Context
import android.graphics.Color
import com.blankj.utilcode.util.MetaDataUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.math.RoundingMode

object CouponUtils {
    /** Where the app's config keeps the customer service phone number. */
    const val CONFIG = "app_config"
    const val KEY_SERVICE_PHONE = "service_phone"

    /** A price to at most two decimals, without trailing zeros: "12.50" gives "12.5". */
    @JvmStatic
    fun formatPrice(price: String?): String {
        val value = price?.toBigDecimalOrNull() ?: return price.orEmpty()
        return value.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }

    /** The colour a text such as "#F21C1C" names, or [fallback] when it names none. */
    @JvmStatic
    fun parseColor(text: String?, fallback: Int): Int =
        try {
            Color.parseColor(text)
        } catch (e: RuntimeException) {
            fallback
        }

    /** [color] with its alpha set to [alpha] (0 to 1). */
    @JvmStatic
    fun alphaColor(color: Int, alpha: Float): Int = (color and 0xFFFFFF) or ((alpha * 255).toInt() shl 24)

    /** The number in [text], or 0. */
    @JvmStatic
    fun parseDouble(text: String?): Double = text?.trim()?.toDoubleOrNull() ?: 0.0

    /**
     * Hands WeChat a request to open the app's mini program (meta-data WX_MINI_PROGRAM_ID, through
     * the app id in WX_APP_ID) at [path] for [userId]; [type] is the release, test or preview build.
     */
    @JvmStatic
    fun openMiniProgram(context: Context, path: String?, userId: Int, type: Int, extra: String): Boolean {
        val api = WXAPIFactory.createWXAPI(context, MetaDataUtils.getMetaDataInApp("WX_APP_ID"))
        return api.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = MetaDataUtils.getMetaDataInApp("WX_MINI_PROGRAM_ID")
            this.path = "$path?userId=$userId"
            miniprogramType = type
            extData = extra
        })
    }

    /** The customer service phone number from the app's config, if it has one. */
    @JvmStatic
    fun getServicePhone(context: Context): String? =
        context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE).getString(KEY_SERVICE_PHONE, null)
}
