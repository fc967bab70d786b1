package com.fenvotia.protocol.receive;

/**
 * 仪器的传输协议：蓝牙 101、蓝牙 201、常规协议
 */
public enum DeviceTransProtocolType {
    BT101, BT201, STANDARD
}
