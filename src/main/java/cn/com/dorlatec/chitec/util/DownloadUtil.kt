/*
 * Downloads a URL into a file and reports progress, success or failure to a listener, through one
 * OkHttp client shared by a lazily built singleton. download() only enqueues the call and returns.
 * The callback rejects non-2xx replies, creates the directory, copies the body into the file in 8
 * KB chunks and reports a percentage only when it changes. onDownloadSuccess is reached only after
 * the streams are closed without an error, and the other outcomes in the callback go to
 * onDownloadFailed.
 */
package cn.com.dorlatec.chitec.util

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 功能描述: 文件下载工具
 * Callbacks arrive on OkHttp's worker thread, not the main thread.
 */
class DownloadUtil private constructor() {

    /**
     * One client per singleton, so all downloads share its connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * 下载 url 到 saveDir/fileName（目录不存在时创建），进度为 0-100。
     * A non-2xx reply counts as a failure.
     */
    fun download(url: String, saveDir: String, fileName: String, listener: OnDownloadListener) {
        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                listener.onDownloadFailed(e)
            }

            override fun onResponse(call: Call, response: Response) {
                // The response is closed before reporting, which frees its connection, because the
                // body is never read on this path.
                if (!response.isSuccessful) {
                    response.close()
                    listener.onDownloadFailed(IOException("HTTP ${response.code}"))
                    return
                }
                val dir = File(saveDir)
                // A failed mkdirs is not reported here. It shows up when FileOutputStream cannot
                // open the file, and the catch below reports it.
                if (!dir.exists()) {
                    dir.mkdirs()
                }
                val file = File(dir, fileName)
                try {
                    // The nested use blocks close the body, the input and the file stream whether
                    // the copy ends normally or throws.
                    response.body!!.use { body ->
                        val total = body.contentLength()
                        body.byteStream().use { input ->
                            FileOutputStream(file).use { output ->
                                val buffer = ByteArray(8192)
                                var sum = 0L
                                var lastProgress = -1
                                while (true) {
                                    val len = input.read(buffer)
                                    if (len == -1) break
                                    output.write(buffer, 0, len)
                                    sum += len
                                    // With an unknown length (-1) no progress is reported.
                                    if (total > 0) {
                                        // Integer division truncates. For a 20000-byte body, the
                                        // first 8192-byte read gives 8192 * 100 / 20000 = 40, not
                                        // 41.
                                        val progress = (sum * 100 / total).toInt()
                                        // Reporting only changed values calls the listener at most
                                        // once per percent, not once per 8 KB read.
                                        if (progress != lastProgress) {
                                            lastProgress = progress
                                            listener.onDownloading(progress)
                                        }
                                    }
                                }
                                output.flush()
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure midway leaves whatever bytes were already written in the file.
                    // Only the listener is told.
                    listener.onDownloadFailed(e)
                    return
                }
                listener.onDownloadSuccess(file)
            }
        })
    }

    /**
     * All three methods run on OkHttp's thread, so implementations that touch views must post to
     * the main thread.
     */
    interface OnDownloadListener {
        /**
         * 下载成功
         */
        fun onDownloadSuccess(file: File)

        /**
         * 下载进度 0-100
         */
        fun onDownloading(progress: Int)

        /**
         * 下载失败
         */
        fun onDownloadFailed(e: Exception)
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy ensures that concurrent first calls to get() build a single
         * instance.
         */
        private val instance: DownloadUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            DownloadUtil()
        }

        fun get(): DownloadUtil = instance
    }
}
