package testing

import android.os.Looper
import com.scorpio.baselib.http.HttpHelper
import okhttp3.OkHttpClient
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Runs the backend stand-in (stubs/backend/server.py) on this machine, on the given data folder,
 * and points HttpHelper's client at it, whatever host a request names.
 */
class Backend(data: File? = null) : AutoCloseable {
    private val process: Process
    val port: Int

    init {
        val command = mutableListOf("python3", "stubs/backend/server.py", "--port", "0")
        if (data != null) command += listOf("--data", data.path)
        process = ProcessBuilder(command).redirectErrorStream(true).start()
        port = process.inputStream.bufferedReader().readLine().substringAfterLast(' ').toInt()
        HttpHelper.client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    }

    fun url(path: String) = "http://127.0.0.1:$port$path"

    override fun close() {
        process.destroy()
    }
}

/** Runs the main looper until [done] holds, as the app's main thread would. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}
