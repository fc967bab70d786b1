/*
 * Holds one process-wide Bluetooth socket in a static field, so a connection made in one place can
 * be fetched in another.
 */
package com.dradatro.gauge.bluebooth;

import android.bluetooth.BluetoothSocket;

/**
 * 保存当前已连接的蓝牙 socket
 */
public class BluetoothUtils {
    private static BluetoothSocket bluetoothSocket;

    public static BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    public static void setBluetoothSocket(BluetoothSocket socket) {
        bluetoothSocket = socket;
    }
}
