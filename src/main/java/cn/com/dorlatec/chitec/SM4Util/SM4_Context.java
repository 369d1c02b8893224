/*
 * Holds one SM4 operation's direction, padding flag, subkey arrays and data type.
 */
package cn.com.dorlatec.chitec.SM4Util;

public class SM4_Context {

    public int mode = 1;
    public boolean isPadding = true;

    public long[] sk = new long[32];
    public int[] skInt = new int[32];

    public int data_type = 0;

}
