/*
 * Small read helpers that the rebar parsers inherit. Each call consumes bytes from the stream, so
 * calls must follow the record's field order.
 */
package com.fenvotia.parser.utils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 按 DataInputStream 自身的字节序（高位在前）读取字段。
 * getString 的 encoding：1 为 GBK，其它为 ASCII；读到的第一个 0 字节之后的内容舍去。
 */
public class BaseParserUtil {
    public String getString(DataInputStream file, int length, int encoding) throws IOException {
        byte[] b = new byte[length];
        file.readFully(b);
        int len = 0;
        // Stops at the first zero, so the bytes 'A','B',0,'C' give "AB"; with no zero byte, all
        // length bytes are used.
        while (len < length && b[len] != 0) {
            len++;
        }
        return new String(b, 0, len, encoding == 1 ? "GBK" : "US-ASCII");
    }

    public short getShort(DataInputStream file) throws IOException {
        return file.readShort();
    }

    public byte getByte(DataInputStream file) throws IOException {
        return file.readByte();
    }
}
