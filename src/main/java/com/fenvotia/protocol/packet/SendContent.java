/*
 * This is the input of ZblProtocol.SendFrame, which wraps these bytes with the start, length,
 * checksum and end bytes. appData must not be null, because SendFrame reads its length.
 */
package com.fenvotia.protocol.packet;

/**
 * 要发送的一帧的内容：控制码、功能码、应用数据（首字节为数据块代码）
 */
public class SendContent {
    public byte control;
    public byte functionCode;
    public byte[] appData;

    public SendContent(byte control, byte functionCode, byte[] appData) {
        this.control = control;
        this.functionCode = functionCode;
        this.appData = appData;
    }
}
