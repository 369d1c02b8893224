/*
 * Tags each request as XMLHttpRequest and unwraps successful (HTTP 200) JSON responses from a
 * "dto" wrapper. A false "success" fails the call; otherwise the body becomes "jsonString", or
 * just its "rows" value when "dealMethod" is "getData". PDFs and non-200 responses pass through
 * unchanged. Reading the body consumes it, so each rewrite builds a new response around a fresh
 * body with the original content type.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.base.exception.DorlatecException
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * 网络请求拦截器
 * 用于添加请求头、对返回结果进行解析等
 */
class FileHttpInterceptor :

    Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        builder.addHeader("X-Requested-With", "XMLHttpRequest")
        val request = builder.build()
        val response = chain.proceed(request)
        if (response.code == 200) {
            val responseBody = response.body
            val mediaType = responseBody?.contentType()
            // Checked before the body is read, so a PDF stream reaches the caller unconsumed; a
            // missing content type gives null here and falls through to the JSON handling.
            if ("pdf" == mediaType?.subtype) {
                return response
            }
            //获得返回的json字符串数据
            val responseString = response.body?.string()
            if (!responseString.isNullOrEmpty()) {
                // A body that is not a JSON object fails the call as an I/O error.
                val jsonObject = try { JSONObject(responseString) } catch (e: JSONException) { throw IOException(e) }
                try {
                    //获得每一级节点值
                    val jsonObjectDto = jsonObject.getJSONObject("dto")
                    //判断请求数据是否获得返回值
                    val isSuccess = jsonObjectDto.getBoolean("success")
                    // A false flag surfaces as an IOException carrying a DorlatecException with
                    // code -1 and the server's msg, so the caller sees a failed call.
                    if (!isSuccess) {
                        val msg = jsonObjectDto.getString("msg")
                        val e = DorlatecException(-1, msg)
                        throw IOException(e)
                    }
                    val jsonString = jsonObjectDto.getString("jsonString")
                    val dealMethod = jsonObjectDto.getString("dealMethod")
                    if ("getData" == dealMethod) {
                        // JSONTokener peeks at the value's type, so an array or plain string
                        // yields null instead of throwing; e.g. {"rows":[1,2],"total":2} becomes
                        // the body [1,2].
                        if ((JSONTokener(jsonString).nextValue() as? JSONObject)?.has("rows") == true) {
                            val jsonRows = JSONObject(jsonString).getString("rows")
                            return response.newBuilder()
                                .body(ResponseBody.create(mediaType, jsonRows))
                                .build()
                        }
                    }

                    // Any other dealMethod, or getData without rows, passes jsonString through as
                    // is.
                    return response.newBuilder()
                        .body(ResponseBody.create(mediaType, jsonString))
                        .build()
                } catch (e: JSONException) {
                    //缺少 jsonString 时直接返回 dto，缺少 dto 时返回原始数据
                    if (e.message?.contains("jsonString")!!) {
                        // Reached when the JSONException message names jsonString, as org.json's
                        // missing-key message does; the whole dto object then becomes the body.
                        val jsonString = jsonObject.getJSONObject("dto").toString()
                        log(request, jsonString)
                        return response.newBuilder()
                            .body(ResponseBody.create(mediaType, jsonString))
                            .build()
                    }
                    if (e.message?.contains("dto")!!) {
                        log(request, responseString)
                        return response.newBuilder()
                            .body(ResponseBody.create(mediaType, responseString))
                            .build()
                    }
                }
            }
            // Reached for an empty body, or for a JSONException naming neither key (such as a dto
            // without success); the client then gets an empty body.
            log(request, responseString!!)
            return response.newBuilder()
                .body(ResponseBody.create(mediaType, ""))
                .build()
        }
        return response
    }

    /**
     * 打印请求/返回结果日志
     */
    private fun log(request: Request, responseString: String) {
        var params: String? = null
        if (request.body != null) {
            val buffer = Buffer()
            request.body!!.writeTo(buffer)
            params = buffer.readString(Charset.defaultCharset())
        }
        val headers = request.headers
        // Responses over 1000 characters get an arrow line first, so the long text starts on its
        // own line.
        LogUtils.i(
            request.url.toString(),
            request.method,
            if (headers.toString().isEmpty()) "No Headers" else GsonUtils.toJson(headers.toMultimap()),
            if (params.isNullOrEmpty()) "No Params" else params,
            if (responseString.length > 1000) "↓↓↓\n$responseString" else responseString,
        )
    }
}
