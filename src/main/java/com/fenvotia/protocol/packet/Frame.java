/*
 * Parsed form of one standard-protocol frame, filled by ZblProtocol.convertBytesToFrame.
 * appLayer.buffer excludes the start, length, checksum and end bytes.
 */
package com.fenvotia.protocol.packet;

/**
 * 常规协议的一帧：控制码、应用层（功能码与应用数据），tmpBuffer 为收到的整帧
 */
public class Frame {
    public byte control;
    public AppLayer appLayer;
    public byte[] tmpBuffer;

    /**
     * 应用层：buffer[0] 为数据块代码
     */
    public static class AppLayer {
        public byte functionCode;
        public byte[] buffer;
    }
}
