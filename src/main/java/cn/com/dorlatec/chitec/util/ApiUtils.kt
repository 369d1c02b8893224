package cn.com.dorlatec.chitec.util

import cn.com.dorlatec.chitec.SM4Util.SM4Utils

/**
 * 功能描述: 接口请求参数与加解密工具
 */
object ApiUtils {

    /**
     * 生成请求体：第一个键为 "method"，其后按传入顺序放入参数，null 值以 "" 发送。
     */
    fun generateParams(method: String, vararg params: Pair<String, Any?>): LinkedHashMap<String, Any> {
        val map = LinkedHashMap<String, Any>()
        map["method"] = method
        for ((key, value) in params) {
            map[key] = value ?: ""
        }
        return map
    }

    /**
     * SM4 ECB encryption with the default key, Base64 output. A failure gives "".
     */
    fun encrypt(s: String): String {
        return SM4Utils.sm4_crypt_ecb(1, s) ?: ""
    }

    /**
     * SM4 ECB decryption of Base64 input with the default key. A failure gives "".
     */
    fun decrypt(s: String): String {
        return SM4Utils.sm4_crypt_ecb(0, s) ?: ""
    }
}
