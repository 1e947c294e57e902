package com.scorpio.baselib.http

import android.os.Handler
import android.os.Looper
import app.validation.GenericResponseValidator
import com.scorpio.baselib.http.callback.BaseCallback
import exception.ResponseException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Builds a GET request with headers and query parameters, runs it on OkHttp's threads and hands
 * the parsed result to a [BaseCallback] on the main thread.
 */
class HttpHelper {

    fun request() = RequestBuilder()

    class RequestBuilder {
        private var url = ""
        private val headers = LinkedHashMap<String, String>()
        private val params = LinkedHashMap<String, String>()
        private var tag: Any? = null

        fun url(url: String) = apply { this.url = url }
        fun addHeader(name: String, value: String) = apply { headers[name] = value }
        fun addParam(name: String, value: String) = apply { params[name] = value }
        fun tag(tag: Any) = apply { this.tag = tag }

        fun build(): RequestCall {
            val httpUrl = url.toHttpUrl().newBuilder()
            params.forEach { (name, value) -> httpUrl.addQueryParameter(name, value) }
            val request = Request.Builder().url(httpUrl.build())
            headers.forEach { (name, value) -> request.header(name, value) }
            tag?.let { request.tag(it) }
            return RequestCall(request.build())
        }
    }

    class RequestCall(private val request: Request) {
        private val client = HttpHelper.client.newBuilder()

        fun readTimeout(millis: Long) = apply { client.readTimeout(millis, TimeUnit.MILLISECONDS) }
        fun writeTimeout(millis: Long) = apply { client.writeTimeout(millis, TimeUnit.MILLISECONDS) }
        fun connectTimeout(millis: Long) = apply { client.connectTimeout(millis, TimeUnit.MILLISECONDS) }

        fun <T> execute(callback: BaseCallback<T>) {
            client.build().newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    mainHandler.post { callback.onError(call, e, -1) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val result = runCatching {
                        response.use {
                            if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                            callback.parser.parse(it.body!!.string(), callback.type)
                        }
                    }
                    mainHandler.post {
                        result.onSuccess {
                            try {
                                GenericResponseValidator().validate(it)
                            } catch (e: ResponseException) {
                                callback.onError(call, e, it.code ?: -1)
                                return@post
                            }
                            callback.deliver(it)
                        }.onFailure { callback.onError(call, it as? Exception ?: Exception(it), -1) }
                    }
                }
            })
        }
    }

    companion object {
        /** The client every request starts from; an app or test may set its own once at start. */
        @JvmStatic
        var client: OkHttpClient = OkHttpClient()

        @JvmStatic
        val mainHandler = Handler(Looper.getMainLooper())
    }
}
