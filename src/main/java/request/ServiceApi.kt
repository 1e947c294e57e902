/*
 * Fetches the home service floors with a cache in front: any stored answer from the home_cache
 * store goes to onCache first, then a network success is stored and forwarded, and a failure is
 * forwarded unchanged.
 */
package request

import com.blankj.utilcode.util.SPUtils
import com.ch999.jiujibase.util.ResultCallback
import com.scorpio.baselib.http.HttpHelper
import okhttp3.Call

/** The home feed's service floors; the last answer is kept on the device and handed out first. */
class ServiceApi {

    fun getServiceStyles(lat: String, lng: String, callback: ResultCallback<String>) {
        val cache = SPUtils.getInstance("home_cache")
        // Delivered before the request is sent, so the caller sees it even if the network then
        // fails; with nothing stored, only the network answer arrives.
        cache.getString(CACHE_KEY, null)?.let { callback.onCache(it, 0) }
        HttpHelper().request().url("$HOST/home/service/styles")
            .addParam("lat", lat).addParam("lng", lng)
            .tag(this).build()
            .execute(object : ResultCallback<String>(callback.context, callback.parser) {
                override fun onSucc(t: String, msg: String?, success: String?, errorCode: Int) {
                    // Stored before forwarding, so the next call's cache holds this answer.
                    cache.put(CACHE_KEY, t)
                    callback.onSucc(t, msg, success, errorCode)
                }

                override fun onError(call: Call, e: Exception, errorCode: Int) = callback.onError(call, e, errorCode)
            })
    }

    companion object {
        const val HOST = "https://api.example"
        private const val CACHE_KEY = "service_styles"
    }
}
