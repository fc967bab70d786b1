/*
 * These are the connection life-cycle callbacks. DeviceMasterWifiConnector calls
 * onConnectException, onConnect and onReConnectSuc from its accept thread.
 */
package com.fenvotia.protocol.device;

/**
 * 设备连接状态回调
 */
public interface OnDeviceConnectStatusListener {
    void onLogin();

    void onHeartBeat();

    void onConnectException(String message);

    void onConnect(boolean isConnect);

    void onReConnectSuc();
}
