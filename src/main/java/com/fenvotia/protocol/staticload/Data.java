/*
 * The common base type that OnDataReceiveListener receives for every static load record.
 */
package com.fenvotia.protocol.staticload;

/**
 * 常规协议收到的数据的基类，buffer 为收到的整帧
 */
public class Data {
    public byte[] buffer;
}
