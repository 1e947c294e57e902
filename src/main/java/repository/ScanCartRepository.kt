/*
 * Sends the scan cart's two requests, add and list, each on a new HttpHelper with its parameters
 * and this repository as tag, and hands the parsed ScanCartListBean result to the caller's
 * callback.
 */
package repository

import com.ch999.cart.model.ScanCartListBean
import com.ch999.jiujibase.util.ResultCallback
import com.scorpio.baselib.http.HttpHelper

/** The scan cart's backend calls. */
class ScanCartRepository {

    fun addCart(ppid: String, cartKey: String, staffId: String, callback: ResultCallback<ScanCartListBean>) {
        HttpHelper().request().url("$HOST/cart/scan/add")
            .addParam("ppid", ppid).addParam("cartKey", cartKey).addParam("staffId", staffId)
            .tag(this).build().execute(callback)
    }

    fun getCartList(cartKey: String, staffId: String, callback: ResultCallback<ScanCartListBean>) {
        HttpHelper().request().url("$HOST/cart/scan/list")
            .addParam("cartKey", cartKey).addParam("staffId", staffId)
            .tag(this).build().execute(callback)
    }

    companion object {
        /**
         * In tests, Backend's interceptor rewrites every scheme, host and port, so this value only
         * matters outside them.
         */
        const val HOST = "https://api.example"
    }
}
