/*
 * Opens an RFCOMM link to one instrument on a background thread and reports the outcome to the
 * listener from that thread. The streams are then exposed through getters. Callers must wait for
 * onConnect before using the streams, because they stay null until then. closeConnect may be
 * called at any time, including while connect() is still blocking.
 */
package com.fenvotia.protocol.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙连接器：手机作主机，以 RFCOMM 连接仪器的串口服务
 * 连接失败时不另行关闭 socket，由 closeConnect 关闭。
 */
public class BluetoothDeviceConnector {
    /** 串口服务 UUID，与 BluetoothListActivity 所用相同 */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice mDevice;
    private OnDeviceConnectStatusListener mOnDeviceConnectListener;
    /**
     * Volatile so that closeConnect, running on another thread, sees the socket the connect thread
     * assigned.
     */
    private volatile BluetoothSocket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    public BluetoothDeviceConnector(BluetoothDevice device, OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        this.mDevice = device;
        this.mOnDeviceConnectListener = onDeviceConnectStatusListener;
    }

    /**
     * 在新线程中连接仪器
     */
    public void startConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creating the socket does not connect it; connect() blocks until the link is
                    // made or fails.
                    mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    mSocket.connect();
                    mInputStream = mSocket.getInputStream();
                    mOutputStream = mSocket.getOutputStream();
                } catch (IOException e) {
                    // Listener callbacks run on this worker thread, not on the UI thread.
                    mOnDeviceConnectListener.onConnectException(e.getMessage());
                    return;
                }
                // Success fires onConnect(true) and then onReConnectSuc, for a first connect and a
                // reconnect alike.
                mOnDeviceConnectListener.onConnect(true);
                mOnDeviceConnectListener.onReConnectSuc();
            }
        }).start();
    }

    public InputStream getmInputStream() {
        return mInputStream;
    }

    public OutputStream getmOutputStream() {
        return mOutputStream;
    }

    /**
     * 关闭与仪器的连接
     */
    public void closeConnect() {
        try {
            // The socket is null until startConnect has created it; closing it also makes a
            // blocked connect or read on it fail.
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
