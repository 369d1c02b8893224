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

/** The SM4 rule of ApiUtils and FileHttpInterceptor's unwrapping of the file service's "dto". */
@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    @Test
    fun sm4RoundTripMatchesTheServer() {
        val text = """{"token_type":"Bearer","name":"用户 中文 longer than one 16-byte block"}"""
        val cipher = ApiUtils.encrypt(text)
        assertNotEquals(text, cipher)
        assertEquals(text, ApiUtils.decrypt(cipher))
        assertEquals(text, Sm4.decrypt(cipher))
        assertEquals(text, ApiUtils.decrypt(Sm4.encrypt(text)))
    }

    @Test
    fun fileInterceptorUnwrapsDto() {
        val web = MockWebServer()
        fun reply(body: String) = web.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody(body))
        reply("""{"dto":{"success":true,"dealMethod":"getData","jsonString":"{\"total\":1,\"rows\":[{\"id\":\"a\"}]}"}}""")
        reply("""{"dto":{"success":true,"dealMethod":"getFiles","fileList":[]}}""")
        reply("""{"rows":[1]}""")
        reply("""{"dto":{"success":false,"msg":"目录不存在"}}""")
        web.start()
        try {
            val client = OkHttpClient.Builder().addInterceptor(FileHttpInterceptor()).build()
            fun get() = client.newCall(Request.Builder().url(web.url("/files")).build()).execute().body!!.string()
            assertEquals("""[{"id":"a"}]""", get())
            assertEquals(true, org.json.JSONObject(get()).has("fileList"))
            assertEquals("""{"rows":[1]}""", get())
            try {
                get()
                fail("a refusal must fail the call")
            } catch (e: IOException) {
                assertEquals("目录不存在", (e.cause as DorlatecException).msg)
            }
            assertEquals("XMLHttpRequest", web.takeRequest().getHeader("X-Requested-With"))
        } finally {
            web.shutdown()
        }
    }
}
