/*
 * Its two counts match the parameters of getStaticLoadEndJsonPacket, which writes each count as
 * four bytes.
 */
package com.fenvotia.protocol.staticload;

/**
 * 静载结束信息
 */
public class StaticLoadEnd extends Data {
    public int validDataCount;
    public int validLogCount;
}
