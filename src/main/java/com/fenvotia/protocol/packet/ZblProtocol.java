/*
 * Reads, checks, parses and writes frames of the standard protocol over byte streams.
 * rxDataAnalysis pulls one frame off an InputStream byte by byte and reports whether its checksum
 * and end byte match. convertBytesToFrame splits such a frame into the control code, the function
 * code and the application data. SendFrame builds and writes a frame in the other direction. Both
 * directions share checkSum, which sums the len bytes that start at offset 3.
 */
package com.fenvotia.protocol.packet;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 常规协议的帧：0x48 | L（2 字节，低字节在前）| 控制码 | 功能码 | 应用数据 | 校验和 | 0x54，
 * L 为控制码、功能码与应用数据的字节数，校验和为它们之和的低字节。
 * 读帧时跳过起始字节之前的字节；流结束时抛出 EOFException。
 */
public class ZblProtocol {
    public static final byte FRAME_START = 0x48;
    public static final byte FRAME_END = 0x54;

    /**
     * 逐字节读一帧，校验和与结束字节都正确时 ack
     */
    public static RxResult rxDataAnalysis(InputStream is, byte[] onceBuf) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // onceBuf is a scratch array from the caller and must hold at least one byte; every byte
        // read lands in onceBuf[0].
        do {
            readByte(is, onceBuf);
        } while (onceBuf[0] != FRAME_START);
        frame.write(onceBuf[0]);
        int len = 0;
        for (int i = 0; i < 2; i++) {
            readByte(is, onceBuf);
            frame.write(onceBuf[0]);
            // The length is little-endian: the bytes 0x03 then 0x00 give len = 3 | 0 << 8 = 3.
            len |= (onceBuf[0] & 0xFF) << (8 * i);
        }
        // len + 2 covers the body bytes plus the checksum and end byte, so the whole frame is len
        // + 5 bytes; with len 3 that is eight bytes.
        for (int i = 0; i < len + 2; i++) {
            readByte(is, onceBuf);
            frame.write(onceBuf[0]);
        }
        byte[] buf = frame.toByteArray();
        // For example, control 0x01, function 0x10 and data 0x05 sum to 0x16, so the
        // second-to-last byte must be 0x16 and the last byte 0x54.
        boolean ack = buf[buf.length - 1] == FRAME_END && buf[buf.length - 2] == checkSum(buf, len);
        return new RxResult(ack, buf);
    }

    /**
     * 整帧转为 Frame；起止字节、长度、校验和不对或没有数据块代码时为 null
     */
    public static Frame convertBytesToFrame(byte[] buf) {
        // Eight bytes is the shortest frame that still has a control code, a function code and one
        // data byte, the block code.
        if (buf == null || buf.length < 8 || buf[0] != FRAME_START || buf[buf.length - 1] != FRAME_END) {
            return null;
        }
        int len = (buf[1] & 0xFF) | (buf[2] & 0xFF) << 8;
        // len must equal the frame size minus the five framing bytes, and the checksum is
        // recomputed over those len bytes.
        if (len != buf.length - 5 || buf[buf.length - 2] != checkSum(buf, len)) {
            return null;
        }
        Frame frame = new Frame();
        frame.control = buf[3];
        frame.appLayer = new Frame.AppLayer();
        frame.appLayer.functionCode = buf[4];
        // This copies offsets 5 through 2 + len, which is the len - 2 bytes of application data
        // without the two codes.
        frame.appLayer.buffer = Arrays.copyOfRange(buf, 5, 3 + len);
        frame.tmpBuffer = buf;
        return frame;
    }

    public static void SendFrame(OutputStream os, SendContent sendContent) throws IOException {
        // L counts the control and function codes plus the data, so one data byte gives len 3 and
        // an eight-byte frame.
        int len = 2 + sendContent.appData.length;
        byte[] buf = new byte[len + 5];
        buf[0] = FRAME_START;
        // Only the low 16 bits of len are written, low byte first.
        buf[1] = (byte) len;
        buf[2] = (byte) (len >> 8);
        buf[3] = sendContent.control;
        buf[4] = sendContent.functionCode;
        System.arraycopy(sendContent.appData, 0, buf, 5, sendContent.appData.length);
        buf[3 + len] = checkSum(buf, len);
        buf[4 + len] = FRAME_END;
        os.write(buf);
        os.flush();
    }

    private static void readByte(InputStream is, byte[] onceBuf) throws IOException {
        if (is.read(onceBuf, 0, 1) < 1) {
            throw new EOFException();
        }
    }

    private static byte checkSum(byte[] buf, int len) {
        int sum = 0;
        for (int i = 3; i < 3 + len; i++) {
            // Summing signed bytes still gives the correct low byte, because only the low eight
            // bits are kept.
            sum += buf[i];
        }
        return (byte) sum;
    }
}
