/*
 * Wraps one connected Bluetooth socket. The constructor takes its streams, run loops reading
 * chunks and posting each one to the handler, write sends bytes on the caller's thread, and cancel
 * closes the socket. Closing the socket also makes a blocked read throw, which ends the loop.
 */
package com.dradatro.gauge.bluebooth;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * 已连接蓝牙设备的收发线程
 * 读到的每段数据以 what 1、byte[] 副本发给 handler；读出错或流结束时线程结束。
 */
public class ConnectedThread extends Thread {
    private final BluetoothSocket mmSocket;
    private final Handler mHandler;
    private InputStream mmInStream;
    private OutputStream mmOutStream;

    public ConnectedThread(BluetoothSocket socket, Handler handler) {
        mmSocket = socket;
        mHandler = handler;
        try {
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        } catch (IOException e) {
            Log.e("ConnectedThread", "获取流失败", e);
        }
    }

    @Override
    public void run() {
        // Each read fills at most 1024 bytes, so one device frame may arrive split over several
        // messages.
        byte[] buffer = new byte[1024];
        int bytes;
        while (true) {
            try {
                // Blocks until data arrives; -1 means the stream has ended.
                bytes = mmInStream.read(buffer);
                if (bytes == -1) {
                    break;
                }
                // Copies only the bytes read, because buffer is overwritten by the next read
                // before the handler may see it.
                mHandler.obtainMessage(1, Arrays.copyOf(buffer, bytes)).sendToTarget();
            } catch (IOException e) {
                Log.d("ConnectedThread", "连接断开", e);
                break;
            }
        }
    }

    /**
     * 向设备发送数据
     */
    public void write(byte[] bytes) {
        try {
            mmOutStream.write(bytes);
        } catch (IOException e) {
            Log.e("ConnectedThread", "发送失败", e);
        }
    }

    /**
     * 关闭连接
     */
    public void cancel() {
        try {
            mmSocket.close();
        } catch (IOException e) {
            Log.e("ConnectedThread", "关闭失败", e);
        }
    }
}
