package com.ch999.jiujibase.util

import android.content.Context
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import com.scorpio.baselib.http.callback.BaseCallback
import com.scorpio.baselib.http.callback.ResponseParser

/** Receives a backend answer: the data as T, the message texts and the code; a cached copy first, if any. */
abstract class ResultCallback<T>(context: Context?, parser: ResponseParser = ResponseParser()) : BaseCallback<T>(context, parser) {

    abstract fun onSucc(t: T, msg: String?, success: String?, errorCode: Int)

    /** A cached copy of the last answer, delivered before the request's own. */
    open fun onCache(t: Any?, mark: Int) {}

    @Suppress("UNCHECKED_CAST")
    override fun deliver(response: BaseGenericResponse<Any?>) {
        onSucc(response.data as T, response.msg, response.userMsg, response.code ?: 0)
    }
}
