/*
 * JVM tests without the app screens: ApiUtils' SM4 encryption is checked in both directions
 * against the stub server's Sm4, and FileHttpInterceptor is given a fixed series of MockWebServer
 * replies, which it serves in the order they were queued. A non-JSON page is then sent through
 * both FileHttpInterceptor and HttpInterceptor to show it fails the call as an IOException.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.util.ApiUtils
import cn.com.dorlatec.stubserver.Sm4
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The SM4 rule of ApiUtils, FileHttpInterceptor's unwrapping of the file service's "dto", and replies that are not JSON. */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    @Test
    fun sm4RoundTripMatchesTheServer() {
        // The text has multi-byte characters and is longer than one 16-byte block, so the round
        // trip covers more than one block and the padding.
        val text = """{"token_type":"Bearer","name":"用户 中文 longer than one 16-byte block"}"""
        val cipher = ApiUtils.encrypt(text)
        assertNotEquals(text, cipher)
        assertEquals(text, ApiUtils.decrypt(cipher))
        // Each side decrypts the other's output, so ApiUtils and the server agree on key, mode and
        // padding.
        assertEquals(text, Sm4.decrypt(cipher))
        assertEquals(text, ApiUtils.decrypt(Sm4.encrypt(text)))
    }

    @Test
    fun fileInterceptorUnwrapsDto() {
        val web = MockWebServer()
        fun reply(body: String) = web.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(body))
        // The five replies are taken in order by the five get calls below: getData with an object
        // jsonString, getFiles, a body without dto, getData with an array jsonString, and a
        // refusal.
        reply("""{"dto":{"success":true,"dealMethod":"getData","jsonString":"{\"total\":1,\"rows\":[{\"id\":\"a\"}]}"}}""")
        reply("""{"dto":{"success":true,"dealMethod":"getFiles","fileList":[]}}""")
        reply("""{"rows":[1]}""")
        reply("""{"dto":{"success":true,"dealMethod":"getData","jsonString":"[{\"name\":\"rows\"}]"}}""")
        reply("""{"dto":{"success":false,"msg":"目录不存在"}}""")
        web.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(FileHttpInterceptor()).build()
            fun get() = client.newCall(Request.Builder().url(web.url("/files")).build()).execute().body!!.string()
            // The jsonString {"total":1,"rows":[...]} is parsed and only its rows array is
            // returned.
            assertEquals("""[{"id":"a"}]""", get())
            // A getFiles reply keeps its fileList field.
            assertEquals(true, org.json.JSONObject(get()).has("fileList"))
            // A body with no dto passes through unchanged.
            assertEquals("""{"rows":[1]}""", get())
            // An array jsonString is returned as it is, with no rows lookup.
            assertEquals("""[{"name":"rows"}]""", get())
            try {
                get()
                fail("a refusal must fail the call")
            } catch (e: IOException) {
                // success false becomes an IOException whose cause is a DorlatecException carrying
                // the server's msg.
                assertEquals("目录不存在", (e.cause as DorlatecException).msg)
            }
            // takeRequest returns the first recorded request, which shows that the interceptor
            // adds the X-Requested-With header.
            assertEquals("XMLHttpRequest", web.takeRequest().getHeader("X-Requested-With"))
        } finally {
            web.shutdown()
        }
    }

    /** A 200 reply that is not a JSON object (an HTML error page) fails the call as an I/O error in both interceptors. */
    @Test
    fun nonJsonRepliesFailAsIOErrors() {
        val web = MockWebServer()
        // Two HTML replies are queued, one for each interceptor in the loop.
        repeat(2) { web.enqueue(MockResponse().setHeader("Content-Type", "text/html").setBody("<html>维护中</html>")) }
        web.start()
        try {
            for (interceptor in listOf(FileHttpInterceptor(), HttpInterceptor())) {
                val client = OkHttpClient.Builder().addInterceptor(interceptor).build()
                try {
                    client.newCall(Request.Builder().url(web.url("/api")).build()).execute()
                    fail("a page that is not JSON must fail the call")
                } catch (e: IOException) {
                    // The cause must be exactly JSONException, not a subclass.
                    assertEquals(org.json.JSONException::class.java, e.cause!!.javaClass)
                }
            }
        } finally {
            web.shutdown()
        }
    }
}
