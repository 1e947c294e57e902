package com.ch999.upgrade.download

import com.scorpio.baselib.http.HttpHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Downloads a file over OkHttp from [offset] on, reporting on the main thread. */
object DownloadManager {

    interface DownloadCallback {
        fun start(total: Long)
        fun loading(progress: Long)
        fun complete(path: String?)
        fun fail(err: String?)
    }

    fun download(url: String, callback: DownloadCallback, file: File, offset: Long) {
        val request = Request.Builder().url(url)
        if (offset > 0) request.header("Range", "bytes=$offset-")
        val main = HttpHelper.mainHandler
        HttpHelper.client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { callback.fail(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code}")
                        val body = it.body!!
                        val total = offset + body.contentLength()
                        main.post { callback.start(total) }
                        var received = offset
                        FileOutputStream(file, offset > 0).use { out ->
                            val buffer = ByteArray(8192)
                            val input = body.byteStream()
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                out.write(buffer, 0, read)
                                received += read
                                val progress = received
                                main.post { callback.loading(progress) }
                            }
                        }
                    }
                    main.post { callback.complete(file.path) }
                } catch (e: IOException) {
                    main.post { callback.fail(e.message) }
                }
            }
        })
    }
}
