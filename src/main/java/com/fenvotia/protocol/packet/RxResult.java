/*
 * Holds what rxDataAnalysis read. The bytes are kept even when ack is false, so a caller can still
 * inspect or log a bad frame.
 */
package com.fenvotia.protocol.packet;

/**
 * 读一帧的结果：ack 为校验和与结束字节都正确，buffer 为读到的字节
 */
public class RxResult {
    private final boolean ack;
    private final byte[] buffer;

    public RxResult(boolean ack, byte[] buffer) {
        this.ack = ack;
        this.buffer = buffer;
    }

    public boolean getAck() {
        return ack;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
