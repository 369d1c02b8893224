/*
 * Adds the cached Local.token as Authorization to each request and, on a 401, fetches a new token,
 * stores it and retries once. For an HTTP 200 whose JSON "code" is 200, the encrypted "resultData"
 * string is decrypted and put back as a JSON object or array; other responses keep their body
 * text. Every non-bypassed call reads the whole body, so each branch rebuilds the response around
 * that text and logs the request with the final body.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.chitec.Constants
import cn.com.dorlatec.chitec.cache.Local
import cn.com.dorlatec.chitec.util.ApiUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 网络请求拦截器
 * 用于添加请求头、对返回结果进行解析等
 */
class HttpInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // URLs containing "token" skip the header, the decryption and the logging entirely.
        if (chain.request().url.toString().contains("token")) {
            return chain.proceed(chain.request())
        }
        val request = chain.request()
        // The untouched request is kept so the retry below adds Authorization to it afresh instead
        // of stacking a second header.
        var newRequest = chain.request().newBuilder()
            .addHeader("Authorization", Local.token)
            .build()
        var response = chain.proceed(newRequest)
        var mediaType = response.body?.contentType()
        // The body can be read only once, so this text is what every branch hands back.
        var responseString = response.body?.string()
        val returnResult: Response
        if (response.code == 401) {
            //token 失效时刷新 token 后重新请求
            val token = refreshToken()
            // refreshToken returns an empty string when the token call fails its code check, and
            // that value is stored and sent as well.
            Local.token = token

            newRequest = request.newBuilder()
                .addHeader("Authorization", token)
                .build()
            response = chain.proceed(newRequest)
            mediaType = response.body?.contentType()
            responseString = response.body?.string()
            if (response.code == 200) {

                val json = try { JSONObject(responseString!!) } catch (e: JSONException) { throw IOException(e) }
                // Same decryption as the first-attempt branch below.
                if (json.optString("code") == "200") {
                    val result = json.optString("resultData")
                    val dec = ApiUtils.decrypt(result)
                    if (dec.startsWith("{")) {
                        json.put("resultData", JSONObject(dec))
                    } else if (dec.startsWith("[")) {
                        json.put("resultData", JSONArray(dec))
                    } else {
                        json.put("resultData", JSONObject())
                    }
                    log(request, json.toString())
                    returnResult = response.newBuilder()
                        .body(
                            json.toString().toResponseBody(mediaType)
                        )
                        .build()
                } else {
                    log(request, responseString!!)
                    returnResult = response.newBuilder()
                        .body(responseString.toResponseBody(mediaType))
                        .build()
                }
            } else {
                log(request, responseString!!)
                returnResult = response.newBuilder()
                    .body(responseString.toResponseBody(mediaType))
                    .build()
            }
        } else if (response.code == 200) {
            val json = try { JSONObject(responseString!!) } catch (e: JSONException) { throw IOException(e) }
            // optString turns a numeric 200 into "200", so the code matches whether the server
            // sends a number or a string.
            if (json.optString("code") == "200") {
                val result = json.optString("resultData")
                // The decrypted text's first character picks its type: "{...}" becomes an object,
                // "[...]" an array, and anything else, e.g. a plain word, an empty object.
                val dec = ApiUtils.decrypt(result)
                if (dec.startsWith("{")) {
                    json.put("resultData", JSONObject(dec))
                } else if (dec.startsWith("[")) {
                    json.put("resultData", JSONArray(dec))
                } else {
                    json.put("resultData", JSONObject())
                }
                log(request, json.toString())
                returnResult = response.newBuilder()
                    .body(
                        json.toString().toResponseBody(mediaType)
                    )
                    .build()
            } else {
                log(request, responseString!!)
                returnResult = response.newBuilder()
                    .body(responseString.toResponseBody(mediaType))
                    .build()
            }
        } else {
            // Any status other than 200 or 401 keeps its body text as is.
            log(request, responseString!!)
            returnResult = response.newBuilder()
                .body(responseString.toResponseBody(mediaType))
                .build()
        }
        return returnResult
    }


    /**
     * Blocks on a separate OkHttpClient, so this interceptor does not run on the token call; it
     * posts the encrypted appId and appKey JSON and joins token_type and accessToken with "+",
     * e.g. Bearer and abc give Bearer+abc.
     */
    private fun refreshToken(): String {
        var token = ""
        val client = OkHttpClient()
        val jsonObject = JSONObject()
        jsonObject.put("appId", Constants.APP_ID)
        jsonObject.put("appKey", Constants.APP_KEY)
        val body = ApiUtils.encrypt(jsonObject.toString())
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(Constants.BASE_URL + "api/service/token")
            .post(body)
            .build()
        val response = client.newCall(request)
            .execute()
        val json = response.body?.string()
        // A missing body parses as {} and so yields the empty token.
        val result = try { JSONObject(json ?: "{}") } catch (e: JSONException) { throw IOException(e) }
        if (result.optString("code") == "200") {
            val data = result.getJSONObject("resultData")
            token = data.getString("token_type") + "+" + data.getString("accessToken")
        }
        return token
    }

    /**
     * 打印请求/返回结果日志
     */
    private fun log(request: Request, responseString: String) {
        // The request body is written into a buffer so its text can be logged, read with the
        // platform default charset.
        var params: String? = null
        if (request.body != null) {
            val buffer = Buffer()
            request.body!!.writeTo(buffer)
            params = buffer.readString(Charset.defaultCharset())
        }
        val headers = request.headers
        LogUtils.i(
            request.url.toString(),
            request.method,
            if (headers.toString().isEmpty()) "No Headers" else GsonUtils.toJson(headers.toMultimap()),
            if (params.isNullOrEmpty()) "No Params" else params,
            if (responseString.length > 1000) "↓↓↓\n$responseString" else responseString,
        )
    }
}
