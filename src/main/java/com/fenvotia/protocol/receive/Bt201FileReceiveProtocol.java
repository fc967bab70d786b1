/*
 * Reassembles a file that the BT201 link sends as a numbered series of frames. procReceivedBuffer
 * reads one whole frame after the header, then checks the end marker and a one-byte checksum from
 * calFrameCheckSum before passing it to receivedBt201File. That method keeps state across calls:
 * the buffer, the count of bytes stored and the last frame number taken. Frame 1 resets this
 * state, each next frame appends its data, and the last frame is handed to the listener. Every
 * frame is answered with CDATOK or CDATER.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;
import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.util.ByteUtil;
import com.fenvotia.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Bt201FileReceiveProtocol extends BtFileReceiveProtocol {
    /**
     * Number of the last frame copied in; frame 1 resets it to 0, so the next expected frame is
     * always this value plus one.
     */
    private short mLastReceivedFrameIndex;
    //文件接收缓存区
    private byte[] mReceivedBuffer = null;
    private int mReceivedByteCount = 0;

    public Bt201FileReceiveProtocol(InputStream is, OutputStream os,
                                    OnFileReceiveListener onFileReceiveListener,
                                    OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        super(is, os, onFileReceiveListener, onDeviceConnectStatusListener);
    }

    @Override
    protected void procReceivedBuffer(byte[] firstbuffer) throws IOException {
        // fileLen is a short, so lengths above 32767 turn negative and fail the size test below.
        short fileLen = ByteUtil.bytesToShort(firstbuffer, 2, false);
        // The smallest accepted frame is the 27 bytes of fixed fields with no data, the same sum
        // that is subtracted to get datalen.
        if (fileLen < headByteLen || fileLen < 2 + 2 + 2 + 2 + 12 + 4 + 1 + 2) {
            writeString("CDATER");
            return;
        }
        byte[] receivedBuffer = new byte[fileLen];
        //复制头部字节
        System.arraycopy(firstbuffer, 0, receivedBuffer, 0, headByteLen);

        //读取剩余的字节
        int remainBufferLen = fileLen - headByteLen;
        byte[] remainBuffer = new byte[remainBufferLen];
        this.fillBuffer(remainBuffer);
        System.arraycopy(remainBuffer, 0, receivedBuffer, headByteLen, remainBufferLen);
        //帧尾: 校验和(1 byte) + 结束标志(2 byte)
        if ((receivedBuffer[fileLen - 1] == PROTOCOL_BYTE_END)
                && (receivedBuffer[fileLen - 2] == PROTOCOL_BYTE_END)
                && receivedBuffer[fileLen - 3] == calFrameCheckSum(receivedBuffer)) {
            this.receivedBt201File(receivedBuffer, fileLen);
        } else {
            writeString("CDATER");
        }


    }

    private void receivedBt201File(byte[] receivedBuffer, int fileLen) throws UnsupportedEncodingException {
        //帧内容: 总帧数(2 byte) + 当前帧序号(2 byte) + 文件名(12 byte) + 数据部分(从第24字节开始)
        int datalen = fileLen - 2 - 2 - 2 - 2 - 12 - 4 - 1 - 2;
        //总帧数
        short totalFrame = ByteUtil.bytesToShort(receivedBuffer, 4, false);
        //当前帧数
        short currentFrame = ByteUtil.bytesToShort(receivedBuffer, 6, false);
        //文件名
        int usefullByte = 0;
        // Takes the name up to its first zero byte, at most 12 bytes; name bytes 41 42 00 give
        // "AB" under GBK.
        for (int i = 0; i < 12; i++) {
            if (receivedBuffer[8 + i] == 0x0) {
                break;
            }
            usefullByte = i + 1;
        }
        byte[] fileNameByte = new byte[usefullByte];
        System.arraycopy(receivedBuffer, 8, fileNameByte, 0, usefullByte);
        String fileName = new String(fileNameByte, "GBK");

        //文件缓存大小
        int totalByteCount = totalFrame * 4 * 1024;

        // Frame 1 starts a new file even in the middle of a transfer, sizing the buffer at 4096
        // bytes per announced frame; 3 frames give 12288 bytes.
        if (currentFrame == 0x0001) {
            if (totalFrame <= 0) {
                writeString("CDATER");
                return;
            }
            mFileReceiveListener.onFileReceiveStart(fileName, totalByteCount);
            //新buffer接收新文件
            mReceivedBuffer = new byte[totalByteCount];
            mLastReceivedFrameIndex = 0;
            this.mReceivedByteCount = 0;
        }
        if (this.mLastReceivedFrameIndex + 1 == currentFrame) {
            //接收与上次连续的帧
            if (this.mReceivedBuffer == null
                    || datalen > this.mReceivedBuffer.length - this.mReceivedByteCount) {
                writeString("CDATER");
                return;
            }
            this.mLastReceivedFrameIndex = currentFrame;

            //复制到缓存
            System.arraycopy(receivedBuffer, 24, this.mReceivedBuffer, this.mReceivedByteCount, datalen);
            this.mReceivedByteCount += datalen;

            if (currentFrame == totalFrame) {
                //生成文件
                byte[] readyFileBuffer = new byte[mReceivedByteCount];
                System.arraycopy(this.mReceivedBuffer, 0, readyFileBuffer, 0, this.mReceivedByteCount);

                DataJson dataJson = FileUtil.writeBytesToJson(fileName, readyFileBuffer);

                if (mFileReceiveListener.onFileReceived(fileName, readyFileBuffer, dataJson)) {
                    writeString("CDATOK");
                } else {
                    writeString("CDATER");
                }
            } else {
                mFileReceiveListener.onFileReceiving(fileName, totalByteCount, this.mReceivedByteCount);
                //tells server:send next packet
                writeString("CDATOK");
            }
        } else {
            // A repeat of the frame just taken is acknowledged again without copying its data
            // twice; any other out-of-order number is refused.
            if ((this.mLastReceivedFrameIndex == currentFrame) && (currentFrame > 0)) {//接收与上次相同的帧
                writeString("CDATOK");
            } else {
                //接收错误帧
                writeString("CDATER");
            }
        }
    }

    /**
     * Adds every byte except the last three as signed values and keeps the low eight bits. Bytes
     * 80 90 sum to -240, which gives 0x10, the same result as an unsigned sum.
     */
    public static byte calFrameCheckSum(byte[] buffer) {
        int len = buffer.length - 2 - 1;//除去校验和1个字节和结束标志2个字节
        int totalsum = 0;
        for (int i = 0; i < len; i++) {
            totalsum += buffer[i];
        }

        return (byte) totalsum;
    }

    @Override
    public DeviceTransProtocolType getDeviceTransProtocolType() {
        return DeviceTransProtocolType.BT201;
    }
}
