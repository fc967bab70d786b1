/*
 * Base for the Bluetooth protocols. onAvailable reads a fixed-size header into a fresh array and
 * hands it to the subclass's procReceivedBuffer, which reads the rest of the frame and replies
 * through writeString. Replies and the connect command go out as ASCII words, and isLogin compares
 * the instrument's reply with CONNECT_ANSWER. fillBuffer blocks until the array is full, so a
 * short read never yields a partial header.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.util.LogUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 蓝牙 101 / 201 协议：帧头为起始字节、命令字节与长度字节，帧尾为两个 0xFE；
 * 应答为 ASCII 字（CDATOK、CDATER）。连接命令与仪器对它的应答是同样的六字母 ASCII 字，
 * 取 CDATCN / CDATCA（不含常规协议的起始字节 'H'）。
 */
public abstract class BtFileReceiveProtocol extends BaseFileReceiveProtocol {
    public static final String CONNECT_CMD = "CDATCN";
    public static final String CONNECT_ANSWER = "CDATCA";

    /**
     * This is the header size that onAvailable reads. A subclass may change it before any data
     * arrives.
     */
    protected int headByteLen = 5;
    protected byte PROTOCOL_BYTE_END = (byte) 0xFE;

    public BtFileReceiveProtocol(InputStream is, OutputStream os,
                                 OnFileReceiveListener onFileReceiveListener,
                                 OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        super(is, os, onFileReceiveListener, onDeviceConnectStatusListener);
    }

    @Override
    public void onAvailable() throws IOException {
        byte[] head = new byte[headByteLen];
        fillBuffer(head);
        procReceivedBuffer(head);
    }

    /**
     * 处理读到的帧头，读完整帧并应答
     */
    protected abstract void procReceivedBuffer(byte[] firstbuffer) throws IOException;

    /**
     * 读满 buffer；流结束时抛出 EOFException
     */
    protected void fillBuffer(byte[] buffer) throws IOException {
        int count = 0;
        while (count < buffer.length) {
            int len = mSocketInputStream.read(buffer, count, buffer.length - count);
            // read returns -1 only at end of stream. A partial read just advances count, and the
            // loop reads again.
            if (len < 0) {
                throw new EOFException();
            }
            count += len;
        }
    }

    /**
     * 发送 ASCII 字，写出错只记日志
     */
    protected void writeString(String str) {
        try {
            mSocketOutputStream.write(str.getBytes(StandardCharsets.US_ASCII));
            mSocketOutputStream.flush();
        } catch (IOException e) {
            // The error stops here in the log and is not rethrown, so the caller carries on.
            LogUtil.e("BtFileReceiveProtocol", "发送失败：" + e.getMessage());
        }
    }

    public void sendConnectCmd() {
        writeString(CONNECT_CMD);
    }

    @Override
    public boolean isLogin(byte[] buf) {
        // Returns true only if buf decodes to exactly the six letters of CONNECT_ANSWER; extra or
        // missing bytes give false.
        return CONNECT_ANSWER.equals(new String(buf, StandardCharsets.US_ASCII));
    }
}
