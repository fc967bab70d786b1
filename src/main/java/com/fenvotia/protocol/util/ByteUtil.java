/*
 * Turns byte runs into numbers and hex text. bytesToShort, bytesToInt and bytesToFloat all go
 * through bytesToNumber, which builds the value starting from the most significant byte. The
 * endianness flag only changes which end of the run it starts from.
 */
package com.fenvotia.protocol.util;

/**
 * 字节数组与数值的转换；littleEndian 为 true 时低字节在前（常规协议），false 时高字节在前（BT201）
 */
public class ByteUtil {
    public static short bytesToShort(byte[] b, int offset, boolean littleEndian) {
        // The cast keeps the low 16 bits as a signed value, so FF FF gives -1.
        return (short) bytesToNumber(b, offset, 2, littleEndian);
    }

    public static int bytesToInt(byte[] b, int offset, boolean littleEndian) {
        return (int) bytesToNumber(b, offset, 4, littleEndian);
    }

    /**
     * 4 字节按 IEEE 754 单精度解释
     */
    public static float bytesToFloat(byte[] b, int offset, boolean littleEndian) {
        return Float.intBitsToFloat(bytesToInt(b, offset, littleEndian));
    }

    public static String bytesToHexString(byte[] src) {
        // An empty or null array gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : src) {
            stringBuilder.append(String.format("%02x", b & 0xFF));
        }
        return stringBuilder.toString();
    }

    private static long bytesToNumber(byte[] b, int offset, int len, boolean littleEndian) {
        long value = 0;
        for (int i = 0; i < len; i++) {
            // For example, the bytes 34 12 give 0x1234 when read little-endian and 0x3412 when
            // read big-endian.
            int pos = littleEndian ? offset + len - 1 - i : offset + i;
            value = (value << 8) | (b[pos] & 0xFF);
        }
        return value;
    }
}
