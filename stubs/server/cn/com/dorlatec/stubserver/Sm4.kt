// Stand-in for the app's server (its backend cannot be had): the server side of the SM4 encryption
// that the app's ApiUtils/SM4Utils undo. SM4-ECB, PKCS#7 padding, Base64, key "chitec-sm4-key16".
package cn.com.dorlatec.stubserver

import java.util.Base64
import org.bouncycastle.crypto.engines.SM4Engine
import org.bouncycastle.crypto.paddings.PKCS7Padding
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher
import org.bouncycastle.crypto.params.KeyParameter

object Sm4 {
    private val KEY = "chitec-sm4-key16".toByteArray(Charsets.UTF_8)

    private fun run(encrypt: Boolean, input: ByteArray): ByteArray {
        val cipher = PaddedBufferedBlockCipher(SM4Engine(), PKCS7Padding())
        cipher.init(encrypt, KeyParameter(KEY))
        val out = ByteArray(cipher.getOutputSize(input.size))
        val n = cipher.processBytes(input, 0, input.size, out, 0)
        return out.copyOf(n + cipher.doFinal(out, n))
    }

    fun encrypt(plain: String): String =
        Base64.getEncoder().encodeToString(run(true, plain.toByteArray(Charsets.UTF_8)))

    /** Accepts Base64 with line breaks too (Android's Base64.DEFAULT wraps lines). */
    fun decrypt(base64: String): String =
        String(run(false, Base64.getMimeDecoder().decode(base64.trim())), Charsets.UTF_8)
}
