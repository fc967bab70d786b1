/*
 * A mutable bean with no checks. type stays null and port stays 0 until their setters run, and
 * setPort accepts any int without a range check.
 */
package com.fenvotia.protocol.device;

/**
 * 连接方式、报检单 json 与 WiFi 端口
 */
public class ZBLDeviceType {
    public enum DeviceEnum {WIFI, Bluetooth}

    private DeviceEnum type;
    private String dataJson;
    private int port;

    public DeviceEnum getType() {
        return type;
    }

    public void setType(DeviceEnum type) {
        this.type = type;
    }

    public String getDataJson() {
        return dataJson;
    }

    public void setDataJson(String dataJson) {
        this.dataJson = dataJson;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
