/*
 * Encrypts and decrypts byte arrays with SM4 in ECB or CBC mode through BouncyCastle. A caller
 * first calls sm4_setkey_enc or sm4_setkey_dec with a context and a 16-byte key: the direction
 * goes into ctx.mode and the key is kept on this instance. Then sm4_crypt_ecb or sm4_crypt_cbc
 * reads ctx.mode and ctx.isPadding, pads when encrypting, runs each 16-byte block through a new
 * engine, and unpads when decrypting.
 */
package cn.com.dorlatec.chitec.SM4Util;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

import java.util.Arrays;

/**
 * SM4 分组密码（ECB / CBC）。
 * The block cipher itself is BouncyCastle's SM4Engine, which keeps the round keys, so the
 * sk/skInt fields of SM4_Context are not used. The key set by sm4_setkey_enc/dec is held by
 * this instance. ctx.mode: 1 = encrypt, 0 = decrypt; ctx.isPadding: PKCS#7 padding is added on
 * encryption and removed on decryption.
 */
public class SM4 {

    public static String SM4_SECRET_KEY = "chitec-sm4-key16";

    public static String SM4_SECRET_IV = "chitec-sm4-iv-16";

    private static final int BLOCK_SIZE = 16;

    private KeyParameter keyParameter;

    public SM4() {
    }

    public void sm4_setkey_enc(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, 1);
    }

    public void sm4_setkey_dec(SM4_Context ctx, byte[] key) throws Exception {
        setKey(ctx, key, 0);
    }

    /**
     * ctx.mode is written on the context passed in, but the key is stored on this object, so every
     * context used with one SM4 instance shares its most recently set key.
     */
    private void setKey(SM4_Context ctx, byte[] key, int mode) throws Exception {
        if (ctx == null) {
            throw new Exception("ctx is null!");
        }
        // A null key, or a key of any length other than 16 bytes, throws before ctx.mode or the
        // key is changed.
        if (key == null || key.length != BLOCK_SIZE) {
            throw new Exception("key error!");
        }
        ctx.mode = mode;
        keyParameter = new KeyParameter(key);
    }

    public byte[] sm4_crypt_ecb(SM4_Context ctx, byte[] input) throws Exception {
        if (input == null) {
            throw new Exception("input is null!");
        }
        // Any mode other than 1, including 0, decrypts.
        boolean encrypt = ctx.mode == 1;
        // Padding is added before the length check, so with isPadding an input of any length
        // encrypts. Without it, the caller must pass whole 16-byte blocks.
        if (ctx.isPadding && encrypt) {
            input = padding(input);
        }
        checkLength(input);
        SM4Engine engine = newEngine(encrypt);
        // Each block is processed on its own, so before unpadding the output has exactly the
        // input's length.
        byte[] output = new byte[input.length];
        for (int off = 0; off < input.length; off += BLOCK_SIZE) {
            engine.processBlock(input, off, output, off);
        }
        if (ctx.isPadding && !encrypt) {
            output = unpadding(output);
        }
        return output;
    }

    public byte[] sm4_crypt_cbc(SM4_Context ctx, byte[] iv, byte[] input) throws Exception {
        if (iv == null || iv.length != BLOCK_SIZE) {
            throw new Exception("iv error!");
        }
        if (input == null) {
            throw new Exception("input is null!");
        }
        boolean encrypt = ctx.mode == 1;
        if (ctx.isPadding && encrypt) {
            input = padding(input);
        }
        checkLength(input);
        SM4Engine engine = newEngine(encrypt);
        // A copy, so the caller's iv array is left unchanged.
        byte[] chain = Arrays.copyOf(iv, BLOCK_SIZE);
        byte[] block = new byte[BLOCK_SIZE];
        byte[] output = new byte[input.length];
        // When encrypting, each plaintext block is XORed with the chain (the IV for the first
        // block, then the previous ciphertext block) and then encrypted. The new ciphertext block
        // becomes the next chain value.
        for (int off = 0; off < input.length; off += BLOCK_SIZE) {
            if (encrypt) {
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    block[i] = (byte) (input[off + i] ^ chain[i]);
                }
                engine.processBlock(block, 0, output, off);
                System.arraycopy(output, off, chain, 0, BLOCK_SIZE);
            } else {
                // When decrypting, the block is decrypted first and then XORed with the chain. The
                // chain is overwritten with this ciphertext block only after the XOR, so the
                // previous value is the one used.
                engine.processBlock(input, off, block, 0);
                for (int i = 0; i < BLOCK_SIZE; i++) {
                    output[off + i] = (byte) (block[i] ^ chain[i]);
                }
                System.arraycopy(input, off, chain, 0, BLOCK_SIZE);
            }
        }
        if (ctx.isPadding && !encrypt) {
            output = unpadding(output);
        }
        return output;
    }

    /**
     * A new engine is made for each call, so calls share no engine state. The call throws if
     * neither key setter has run on this instance.
     */
    private SM4Engine newEngine(boolean encrypt) throws Exception {
        if (keyParameter == null) {
            throw new Exception("key not set!");
        }
        SM4Engine engine = new SM4Engine();
        engine.init(encrypt, keyParameter);
        return engine;
    }

    private static void checkLength(byte[] input) throws Exception {
        if (input.length % BLOCK_SIZE != 0) {
            throw new Exception("input length is not a multiple of " + BLOCK_SIZE + "!");
        }
    }

    /**
     * PKCS#7: always adds 1-16 bytes, each holding the pad length.
     */
    private static byte[] padding(byte[] input) {
        // Example: a 20-byte input gives p = 16 - 4 = 12, so twelve bytes of value 12 are appended
        // for 32 bytes in all. A 16-byte input gives p = 16, which adds a whole extra block.
        int p = BLOCK_SIZE - input.length % BLOCK_SIZE;
        byte[] ret = Arrays.copyOf(input, input.length + p);
        Arrays.fill(ret, input.length, ret.length, (byte) p);
        return ret;
    }

    private static byte[] unpadding(byte[] input) throws Exception {
        if (input.length == 0) {
            throw new Exception("padding error!");
        }
        // The last byte, read as unsigned, is the pad count. A value of 0, above 16, or above the
        // array length throws. Example: 32 bytes ending in 12 are cut to 20 bytes.
        int p = input[input.length - 1] & 0xff;
        if (p < 1 || p > BLOCK_SIZE || p > input.length) {
            throw new Exception("padding error!");
        }
        return Arrays.copyOf(input, input.length - p);
    }
}
