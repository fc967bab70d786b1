/*
 * Handles one complete file frame on the BT101 device link. procReceivedBuffer takes the header
 * bytes already read and decodes a three-byte length. It then fetches the rest of the frame,
 * checks the two trailing end bytes and hands the frame to receivedBt101File. That method builds a
 * file name from the transaction code and type bytes, converts the frame with FileUtil and asks
 * the listener to accept it. Each outcome is answered on the stream with CDATOK or CDATER.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;
import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.util.CommonUtil;
import com.fenvotia.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class Bt101FileReceiveProtocol extends BtFileReceiveProtocol {
    private DeviceTransProtocolType mDeviceTransProtocolType;

    private byte PROTOCOL_BYTE_START = (byte) 0xFA;
    private byte PROTOCOL_BYTE_END = (byte) 0xFE;


    public Bt101FileReceiveProtocol(InputStream is, OutputStream os,
                                    OnFileReceiveListener onFileReceiveListener,
                                    OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        super(is, os, onFileReceiveListener, onDeviceConnectStatusListener);
    }

    /**
     * Builds a short-lived instance with no file listener, only to send the connect command used
     * for login over os.
     */
    public static void sendConnectCmdForLogin(InputStream is, OutputStream os, OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        //用于登录连接
        new Bt101FileReceiveProtocol(is, os, null, onDeviceConnectStatusListener).sendConnectCmd();
    }

    @Override
    protected void procReceivedBuffer(byte[] firstbuffer) throws IOException {

        // The length is a 24-bit big-endian value in bytes 2..4, masked so that sign extension of
        // each byte cannot leak in; bytes 00 01 2C give 300.
        int fileLen = ((firstbuffer[2] << 16) & 0x00FF0000) + ((firstbuffer[3] << 8) & 0x0000FF00) + (firstbuffer[4] & 0x000000FF);
        // 13 is the least length that still holds index 12, the last header byte read by
        // receivedBt101File.
        if (fileLen < headByteLen || fileLen < 13) {
            writeString("CDATER");
            return;
        }

        byte[] receivedBuffer = new byte[fileLen];
        //复制头部字节
        System.arraycopy(firstbuffer, 0, receivedBuffer, 0, headByteLen);

        // The first headByteLen bytes are already in firstbuffer, so only the rest of the frame is
        // fetched by fillBuffer and appended after them.
        int remainBufferLen = fileLen - headByteLen;
        byte[] remainBuffer = new byte[remainBufferLen];

        this.fillBuffer(remainBuffer);
        System.arraycopy(remainBuffer, 0, receivedBuffer, headByteLen, remainBufferLen);

        // The frame must end with two PROTOCOL_BYTE_END bytes; no checksum is tested here.
        if ((receivedBuffer[fileLen - 1] == PROTOCOL_BYTE_END)
                && (receivedBuffer[fileLen - 2] == PROTOCOL_BYTE_END)) {
            this.receivedBt101File(receivedBuffer, fileLen);
        } else {
            writeString("CDATER");
        }
    }

    /**
     * The name is six transaction characters from bytes 5..10 plus an extension chosen from bytes
     * 11 and 12, each mapped through CommonUtil.convertObjName. Transaction 123456 with codes 'R'
     * then '4' gives 123456.r80, 'S' gives .ht, and any other first code gives .temp. The whole
     * frame, header included, is passed on.
     */
    private void receivedBt101File(byte[] receivedBuffer, int fileLen) throws UnsupportedEncodingException {
        /* file name is transNo(6位) + "." + m_btTempCodes(12-13位) */
        String transNo = "";
        for (int i = 0; i < 6; i++) {
            transNo += String.format("%c", CommonUtil.convertObjName(receivedBuffer[5 + i]));
        }

        String datFile = "";
        switch (CommonUtil.convertObjName(receivedBuffer[11])) {
            case 'R':
                switch (CommonUtil.convertObjName(receivedBuffer[12])) {
                    case '2':
                        datFile = transNo + ".r62";
                        break;
                    case '3':
                        datFile = transNo + ".r63";
                        break;
                    case '4':
                        datFile = transNo + ".r80";
                        break;
                    case '5':
                        datFile = transNo + ".r65";
                        break;
                    case '6':
                        datFile = transNo + ".r66";
                        break;
                    default:
                        datFile = transNo + ".r6";
                        break;
                }
                break;
            case 'S':
                datFile = transNo + ".ht";
                break;
            default:
                datFile = transNo + ".temp";
                break;
        }

        DataJson dataJson = FileUtil.writeBytesToJson(datFile, receivedBuffer);
        // The listener's boolean verdict alone decides whether CDATOK or CDATER is sent back.
        if (mFileReceiveListener.onFileReceived(datFile, receivedBuffer, dataJson)) {
            writeString("CDATOK");
        } else {
            writeString("CDATER");
        }

    }

    @Override
    public DeviceTransProtocolType getDeviceTransProtocolType() {
        return DeviceTransProtocolType.BT101;
    }
}
