/*
 * Turns SM4 block encryption and decryption, in ECB and CBC modes, into calls that take and return
 * strings. Each public overload fills in defaults and forwards to one of two private workers. The
 * defaults are UTF-8 text, Base64 ciphertext and data type 0, and the shortest forms also use the
 * key and IV constants on SM4. A worker creates its own SM4 and SM4_Context and installs the
 * encryption or decryption key schedule that modeValue selects. It then runs the block operation
 * and turns the bytes into hex or Base64 text, or back into a string in the named charset.
 */
package cn.com.dorlatec.chitec.SM4Util;

import android.util.Base64;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SM4Utils {

    /**
     * ECB worker: modeValue 1 encrypts and 0 decrypts; any other value returns an empty string,
     * and any exception returns null.
     */
    private static String sm4_crypt_ecb_base(int modeValue, String charSetName, int encodePara, int dataTypePara,
                                             String keyStr, String sourceDataStr) {
        try {
            SM4 sm4 = new SM4();
            SM4_Context ctx = new SM4_Context();
            if (dataTypePara == 0x1) {
                ctx.data_type = 0x1;
            }
            // Whatever the branch above did, data_type always ends up equal to dataTypePara here.
            ctx.data_type = dataTypePara;
            ctx.isPadding = true;
            ctx.mode = modeValue;

            // Key bytes use the platform default charset, not charSetName, so the same key string
            // can give different bytes on platforms with different defaults.
            byte[] keyBytes = keyStr.getBytes();

            String result = "";
            if (modeValue == 1) {
                sm4.sm4_setkey_enc(ctx, keyBytes);
                byte[] encrypted = sm4.sm4_crypt_ecb(ctx, sourceDataStr.getBytes(charSetName));
                // encodePara 1 selects hex and every other value selects Base64; for example, 16
                // ciphertext bytes become 32 hex characters or 24 Base64 characters.
                if (encodePara == 0x1) {
                    result = Util.byteToHex(encrypted);
                } else {
                    result = Base64.encodeToString(encrypted, Base64.DEFAULT);
                    if (null != result && result.trim().length() > 0) {
                        // strip line breaks and whitespace inserted by Base64
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        // The pattern also matches empty runs, so replaceAll("") removes every
                        // whitespace character and leaves the other characters as they were.
                        Matcher m = p.matcher(result);
                        result = m.replaceAll("");
                    }
                }
            } else if (modeValue == 0) {
                sm4.sm4_setkey_dec(ctx, keyBytes);
                // The input must be in the format that encodePara selected at encryption; hex text
                // read as Base64 decodes to different bytes.
                byte[] decrypted = sm4.sm4_crypt_ecb(ctx, encodePara == 0x1 ? Util.hexStringToBytes(sourceDataStr)
                        : Base64.decode(sourceDataStr, Base64.DEFAULT));
                // charSetName must match the one used to encrypt, or the decoded text will differ
                // from the original.
                result = new String(decrypted, charSetName);
            }
            // Still the initial empty string when modeValue is neither 0 nor 1.
            return result;
        } catch (Exception e) {
            // Callers cannot tell the cause of a failure; they only see null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * CBC worker: it follows the same steps as the ECB worker, but also turns keyIvStr into IV
     * bytes with the default charset and passes them to each block operation.
     */
    private static String sm4_crypt_cbc_base(int modeValue, String charSetName, int encodePara, int dataTypePara,
                                             String keyStr, String keyIvStr, String sourceDataStr) {
        try {
            SM4 sm4 = new SM4();
            SM4_Context ctx = new SM4_Context();
            // Only value 1 is copied into the context; any other dataTypePara, for example 2,
            // leaves the SM4_Context default of 0.
            if (dataTypePara == 0x1) {
                ctx.data_type = 0x1;
            }

            ctx.isPadding = true;
            ctx.mode = modeValue;

            byte[] keyBytes = keyStr.getBytes();
            byte[] ivBytes = keyIvStr.getBytes();

            String result = "";
            if (modeValue == 1) {
                sm4.sm4_setkey_enc(ctx, keyBytes);
                // Encryption and decryption need the same IV bytes, or decryption will not give
                // back the original text.
                byte[] encrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, sourceDataStr.getBytes(charSetName));
                if (encodePara == 0x1) {
                    result = Util.byteToHex(encrypted);
                } else {
                    result = Base64.encodeToString(encrypted, Base64.DEFAULT);
                    if (null != result && result.trim().length() > 0) {
                        // strip line breaks and whitespace inserted by Base64
                        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                        Matcher m = p.matcher(result);
                        result = m.replaceAll("");
                    }
                }
            } else if (modeValue == 0) {
                sm4.sm4_setkey_dec(ctx, keyBytes);
                byte[] decrypted = sm4.sm4_crypt_cbc(ctx, ivBytes, encodePara == 0x1 ? Util.hexStringToBytes(sourceDataStr)
                        : Base64.decode(sourceDataStr, Base64.DEFAULT));
                result = new String(decrypted, charSetName);
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts or decrypts with the key constant on SM4, UTF-8 text and Base64 ciphertext.
     */
    public static String sm4_crypt_ecb(int modeValue, String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, "UTF-8", 0x0, 0, SM4.SM4_SECRET_KEY,
                sourceDataStr);
    }

    public static String sm4_crypt_ecb(int modeValue, String keyStr, String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, "UTF-8", 0x0, 0, keyStr, sourceDataStr);
    }

    public static String sm4_crypt_ecb(int modeValue, String charSetName, String keyStr, String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, charSetName, 0x0, 0, keyStr, sourceDataStr);
    }

    /**
     * A call with the types (int, int, String, String) resolves here, so the second int is the
     * data type, not the output encoding.
     */
    public static String sm4_crypt_ecb(int modeValue, int dataTypePara, String keyStr, String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, "UTF-8", 0x0, dataTypePara, keyStr, sourceDataStr);
    }

    /**
     * The _str suffix keeps this method apart from the overload above, which has the same
     * parameter types but treats the int as a data type.
     */
    public static String sm4_crypt_ecb_str(int modeValue, int encodePara, String keyStr, String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, "UTF-8", encodePara, 0, keyStr, sourceDataStr);
    }

    public static String sm4_crypt_ecb(int modeValue, String charSetName, int encodePara, String keyStr,
                                       String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, charSetName, encodePara, 0x0, keyStr, sourceDataStr);
    }

    public static String sm4_crypt_ecb(int modeValue, int encodePara, int dataTypePara, String keyStr,
                                       String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, "UTF-8", encodePara, dataTypePara, keyStr, sourceDataStr);
    }

    private static String sm4_crypt_ecb(int modeValue, String charSetName, int encodePara, int dataTypePara, String keyStr,
                                        String sourceDataStr) {
        return sm4_crypt_ecb_base(modeValue, charSetName, encodePara, dataTypePara, keyStr, sourceDataStr);
    }

    /**
     * Uses both SM4 constants, the key and the IV, so the same call with mode 0 reverses the
     * result of a call with mode 1.
     */
    public static String sm4_crypt_cbc(int modeValue, String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, "UTF-8", 0x0, 0, SM4.SM4_SECRET_KEY,
                SM4.SM4_SECRET_IV, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, String keyStr, String keyIvStr, String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, "UTF-8", 0x0, 0, keyStr, keyIvStr, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, String charSetName, String keyStr, String keyIvStr,
                                       String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, charSetName, 0x0, 0, keyStr, keyIvStr, sourceDataStr);
    }

    /**
     * Named with _str for the same reason as sm4_crypt_ecb_str: its parameter types match the
     * data-type overload below.
     */
    public static String sm4_crypt_cbc_str(int modeValue, int encodePara, String keyStr, String keyIvStr,
                                           String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, "UTF-8", encodePara, 0x0, keyStr, keyIvStr, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, int dataTypePara, String keyStr, String keyIvStr,
                                       String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, "UTF-8", 0x0, dataTypePara, keyStr, keyIvStr, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, int encodePara, int dataTypePara, String keyStr, String keyIvStr,
                                       String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, "UTF-8", encodePara, dataTypePara, keyStr, keyIvStr, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, String charSetName, int encodePara, String keyStr, String keyIvStr,
                                       String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, charSetName, encodePara, 0x0, keyStr, keyIvStr, sourceDataStr);
    }

    public static String sm4_crypt_cbc(int modeValue, String charSetName, int encodePara, int dataTypePara, String keyStr,
                                       String keyIvStr, String sourceDataStr) {
        return sm4_crypt_cbc_base(modeValue, charSetName, encodePara, dataTypePara, keyStr, keyIvStr, sourceDataStr);
    }

    public static void main(String[] args) throws IOException {
        // Resolves to the data-type overload, so dataTypePara is 1 and the ciphertext is in
        // Base64; the decrypted result on the next line is not kept.
        String ciperText = SM4Utils.sm4_crypt_ecb(1, 1, SM4.SM4_SECRET_KEY, "testuser,3,000000,TEST001,testuser001,000000000000000000");
        SM4Utils.sm4_crypt_ecb(0, 1, SM4.SM4_SECRET_KEY, ciperText);

        ciperText = SM4Utils.sm4_crypt_cbc(1, 1, SM4.SM4_SECRET_KEY, SM4.SM4_SECRET_IV,
                "testuser,3,000000,TEST001,testuser001,000000000000000000");
        SM4Utils.sm4_crypt_cbc(0, 1, SM4.SM4_SECRET_KEY, SM4.SM4_SECRET_IV, ciperText);

        // Uses the built-in key and prints the Base64 ciphertext.
        ciperText = SM4Utils.sm4_crypt_ecb(1, "rcm");
        System.out.println(ciperText);
        SM4Utils.sm4_crypt_ecb(0, ciperText);
    }
}
