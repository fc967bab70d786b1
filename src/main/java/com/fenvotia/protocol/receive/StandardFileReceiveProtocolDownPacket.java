/*
 * Builds the reply SendContent for each kind of request frame from the instrument. Every builder
 * starts with begin, which copies the received block code, and then appends its own fields with
 * the put helpers. Each one ends in downPacket, which copies the function code and sets the 0x02
 * bit of the control code. SendContent is the input of ZblProtocol.SendFrame, which adds the
 * framing bytes. The frame passed in must carry at least one application byte.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.protocol.packet.Frame;
import com.fenvotia.protocol.packet.SendContent;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 常规协议的下行（应答）包：功能码与数据块代码同收到的帧，控制码置 0x02 位，
 * 其后依次为方法的参数（md5 为其 32 字节，没有时为 32 个 0；字符串为一字节长度加 UTF-8 内容；
 * 数值低字节在前；未收到的包列表为 2 字节个数加每个 2 字节的序号，同数据块序号），
 * 带出错标志的方法最后是结果字节（0 成功，1 出错）。新 SID 为去掉连字符的 UUID。
 */
public class StandardFileReceiveProtocolDownPacket {

    /**
     * The login and heartbeat replies carry only the block code, which is one byte of application
     * data.
     */
    public static SendContent getDeviceLoginDownPacket(Frame frame) {
        return downPacket(frame, begin(frame));
    }

    public static SendContent getDeviceHeartBeatDownPacket(Frame frame) {
        return downPacket(frame, begin(frame));
    }

    /**
     * 给仪器一个新的 SID
     */
    public static SendContent getLoginSidDownPacket(Frame frame) {
        ByteArrayOutputStream data = begin(frame);
        // A UUID without hyphens is 32 hex characters, so this adds a length byte of 32 followed
        // by 32 ASCII bytes.
        putString(data, UUID.randomUUID().toString().replace("-", ""));
        return downPacket(frame, data);
    }

    public static SendContent getTestCodeDownPacket(Frame frame, String testCode) {
        ByteArrayOutputStream data = begin(frame);
        putString(data, testCode);
        return downPacket(frame, data);
    }

    public static SendContent getStartSessionDownPacket(Frame frame) {
        return downPacket(frame, begin(frame));
    }

    public static SendContent getFileTransDownPacket(Frame frame, short dataFileIndex, boolean error) {
        ByteArrayOutputStream data = begin(frame);
        // For example, index 5 with no error gives the block code, then 0x05, 0x00, 0x00.
        putNumber(data, dataFileIndex, 2);
        data.write(error ? 1 : 0);
        return downPacket(frame, data);
    }

    public static SendContent getFileTransResultDownPacket(Frame frame, short lastDataFileIndex, byte dataBlockSize,
                                                           short dataBlockNum, int[] noReceivedArrays) {
        ByteArrayOutputStream data = begin(frame);
        putNumber(data, lastDataFileIndex, 2);
        data.write(dataBlockSize);
        putNumber(data, dataBlockNum, 2);
        // For example, missing packets 3 and 7 add 02 00 03 00 07 00 after the block count.
        putNumber(data, noReceivedArrays.length, 2);
        for (int index : noReceivedArrays) {
            putNumber(data, index, 2);
        }
        return downPacket(frame, data);
    }

    public static SendContent getStopSessionDownPacket(Frame frame, String md5, boolean error) {
        ByteArrayOutputStream data = begin(frame);
        putMd5(data, md5);
        data.write(error ? 1 : 0);
        return downPacket(frame, data);
    }

    public static SendContent getStaticLoadJsonPacket(Frame frame, String md5) {
        ByteArrayOutputStream data = begin(frame);
        putMd5(data, md5);
        return downPacket(frame, data);
    }

    public static SendContent getStaticLoadTestJsonPacket(Frame frame, String md5, String uuid) {
        ByteArrayOutputStream data = begin(frame);
        putMd5(data, md5);
        putString(data, uuid);
        return downPacket(frame, data);
    }

    public static SendContent getStaticLoadLogJsonPacket(Frame frame, String md5, String uuid) {
        ByteArrayOutputStream data = begin(frame);
        putMd5(data, md5);
        putString(data, uuid);
        return downPacket(frame, data);
    }

    public static SendContent getStaticLoadEndJsonPacket(Frame frame, String md5, int validDataCount, int validLogCount) {
        ByteArrayOutputStream data = begin(frame);
        putMd5(data, md5);
        // Each count takes four bytes, low byte first, so 300 becomes 2C 01 00 00.
        putNumber(data, validDataCount, 4);
        putNumber(data, validLogCount, 4);
        return downPacket(frame, data);
    }

    private static ByteArrayOutputStream begin(Frame frame) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Reading buffer[0] needs at least one application byte. convertBytesToFrame ensures that
        // by rejecting frames shorter than eight bytes.
        data.write(frame.appLayer.buffer[0]);
        return data;
    }

    private static SendContent downPacket(Frame frame, ByteArrayOutputStream data) {
        // The OR keeps the other control bits: a request control of 0x01 becomes 0x03, and 0x02
        // stays 0x02.
        return new SendContent((byte) (frame.control | 0x02), frame.appLayer.functionCode, data.toByteArray());
    }

    private static void putMd5(ByteArrayOutputStream data, String md5) {
        // A new array is all zeros, so a null or short md5 is padded with zero bytes, and anything
        // past 32 bytes is dropped.
        byte[] md5Buf = new byte[32];
        if (md5 != null) {
            byte[] bytes = md5.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(bytes, 0, md5Buf, 0, Math.min(32, bytes.length));
        }
        data.write(md5Buf, 0, 32);
    }

    private static void putString(ByteArrayOutputStream data, String str) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // The length byte is bytes.length modulo 256, because write(int) keeps only the low eight
        // bits.
        data.write(bytes.length);
        data.write(bytes, 0, bytes.length);
    }

    private static void putNumber(ByteArrayOutputStream data, long value, int len) {
        for (int i = 0; i < len; i++) {
            // Shifting by 8*i and letting write(int) keep the low byte writes the value
            // little-endian; 0x1234 with len 2 gives 0x34, 0x12.
            data.write((int) (value >> (8 * i)));
        }
    }
}
