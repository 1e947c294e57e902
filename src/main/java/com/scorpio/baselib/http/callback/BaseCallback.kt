package com.scorpio.baselib.http.callback

import android.content.Context
import com.ch999.lib.jiujihttp.response.BaseGenericResponse
import okhttp3.Call
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The result side of a request: [type] is the T a subclass names, [parser] reads the body,
 * [deliver] hands on a response that passed validation, [onError] receives every failure.
 */
abstract class BaseCallback<T>(val context: Context?, val parser: ResponseParser = ResponseParser()) {

    val type: Type = findType(javaClass)

    abstract fun deliver(response: BaseGenericResponse<Any?>)

    abstract fun onError(call: Call, e: Exception, errorCode: Int)

    private companion object {
        fun findType(start: Class<*>): Type {
            var c: Class<*> = start
            while (true) {
                val superType = c.genericSuperclass
                if (superType is ParameterizedType && BaseCallback::class.java.isAssignableFrom(superType.rawType as Class<*>)) {
                    return superType.actualTypeArguments[0]
                }
                c = c.superclass
            }
        }
    }
}
