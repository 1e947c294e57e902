package com.ch999.upgrade.remote

import android.content.Context
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import com.scorpio.baselib.http.callback.BaseCallback

/** Receives the version service's answer: the parsed info, the message texts and the code. */
abstract class UpgradeCallback<T>(context: Context?) : BaseCallback<T>(context) {

    abstract fun onSucc(info: T?, method: String?, error: String?, errorCode: Int)

    @Suppress("UNCHECKED_CAST")
    override fun deliver(response: BaseGenericResponse<Any?>) {
        onSucc(response.data as T?, response.msg, response.userMsg, response.code ?: 0)
    }
}
