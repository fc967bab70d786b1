/*
 * Converts two bytes to a short in either byte order.
 */
package com.fenvotia.parser.utils;

/**
 * 解析器用的字节转换
 */
public class ByteUtil {
    /**
     * bytes 的前两个字节转为 short
     */
    public static short bytesToShort(byte[] bytes, boolean littleEndian) {
        // The & 0xff stops sign extension of negative bytes; little-endian {0x34, 0x12} gives
        // 0x1234.
        if (littleEndian) {
            return (short) (((bytes[1] & 0xff) << 8) | (bytes[0] & 0xff));
        }
        return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
    }
}
