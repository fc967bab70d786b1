/*
 * Maps an instrument type code to its communication mode.
 */
package com.fenvotia.protocol.constant;

/**
 * 仪器类型码：20004 蓝牙，60005 BT200，50000、50001、60000 WiFi 仪器
 */
public class DeviceType {
    /**
     * 通讯模式：2 表示仪器要求每个数据块都回复（WiFi 仪器），其余为 1
     */
    public static int getDeviceCommMode(Integer deviceType) {
        // The switch unboxes deviceType, so a null code throws NullPointerException; unknown codes
        // get mode 1.
        switch (deviceType) {
            case 50000:
            case 50001:
            case 60000:
                return 2;
            default:
                return 1;
        }
    }
}
