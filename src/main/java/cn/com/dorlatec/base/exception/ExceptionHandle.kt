/*
 * Maps any Throwable from a request to a DorlatecException with a code and a Chinese message. The
 * cases are checked in order and the first match wins.
 */
package cn.com.dorlatec.base.exception

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException

/**
 * 功能描述: 统一异常处理，把请求中抛出的异常转换为 DorlatecException
 */
object ExceptionHandle {

    fun handleException(e: Throwable): DorlatecException {
        val cause = e.cause
        return when {
            // An exception that is already a DorlatecException, or that wraps one as its cause,
            // passes through with its own code and message.
            e is DorlatecException -> e
            // For example IOException(DorlatecException) thrown by an interceptor.
            cause is DorlatecException -> cause
            // An HTTP error keeps its status code, so 404 gives code 404 and the code appears in
            // the message. Every other mapped case uses -1.
            e is HttpException -> DorlatecException(e.code(), "网络错误(${e.code()})")
            e is UnknownHostException || e is ConnectException -> DorlatecException(-1, "网络连接失败，请检查网络")
            // SocketTimeoutException is an InterruptedIOException.
            e is InterruptedIOException -> DorlatecException(-1, "网络连接超时")
            e is JsonParseException || e is JSONException || e is ParseException -> DorlatecException(-1, "数据解析错误")
            else -> DorlatecException(-1, "未知错误")
        }
    }
}
