/*
 * Acts as the server end of a WiFi link with one instrument. startConnect opens a listening socket
 * on the given port in a background thread, accepts one connection, keeps its streams, and then
 * reports through the status listener. It calls onConnect(true) and onReConnectSuc on success, or
 * onConnectException on failure. The stream getters return null until that thread has finished
 * accepting, so callers should wait for onConnect before using them. closeConnect closes the
 * accepted socket first and then the listening socket.
 */
package com.fenvotia.protocol.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * WiFi 连接器：手机作主机，在端口上监听并接受仪器的连接
 * 只接受一台仪器；监听端口保留到 closeConnect，与仪器的连接一起关闭。
 */
public class DeviceMasterWifiConnector {
    private int mPort;
    private OnDeviceConnectStatusListener mOnDeviceConnectListener;
    /**
     * These are volatile so a closeConnect on another thread sees the sockets that the worker
     * thread assigned.
     */
    private volatile ServerSocket mServerSocket;
    private volatile Socket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    public DeviceMasterWifiConnector(int port, OnDeviceConnectStatusListener onDeviceConnectStatusListener) {
        this.mPort = port;
        this.mOnDeviceConnectListener = onDeviceConnectStatusListener;
    }

    /**
     * 在新线程中监听端口，等待仪器连接
     */
    public void startConnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mServerSocket = new ServerSocket(mPort);
                    // This blocks until an instrument connects. Closing mServerSocket from
                    // closeConnect while it waits makes accept throw, and that error reaches
                    // onConnectException.
                    mSocket = mServerSocket.accept();
                    mInputStream = mSocket.getInputStream();
                    mOutputStream = mSocket.getOutputStream();
                } catch (IOException e) {
                    mOnDeviceConnectListener.onConnectException(e.getMessage());
                    return;
                }
                // Both callbacks run on the worker thread, and only after both streams are
                // assigned.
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
     * 关闭与仪器的连接和监听端口
     */
    public void closeConnect() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
            if (mServerSocket != null) {
                mServerSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
