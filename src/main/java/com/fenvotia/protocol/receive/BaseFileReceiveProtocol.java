/*
 * Holds the state shared by the instrument receive protocols: the socket streams and two
 * listeners, through which subclasses read and reply. Each subclass decides how onAvailable parses
 * incoming data and how isLogin recognises the first reply. reConn swaps both streams after a
 * reconnect and keeps the listeners.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件接收协议的基类：读写仪器连接的流，把结果交给监听
 */
public abstract class BaseFileReceiveProtocol {
    protected InputStream mSocketInputStream;
    protected OutputStream mSocketOutputStream;
    protected OnFileReceiveListener mFileReceiveListener;
    protected OnDeviceConnectStatusListener mOnDeviceConnectListener;

    public BaseFileReceiveProtocol(InputStream is, OutputStream os,
                                   OnFileReceiveListener fileReceiveListener,
                                   OnDeviceConnectStatusListener onDeviceConnectListener) {
        this.mSocketInputStream = is;
        this.mSocketOutputStream = os;
        this.mFileReceiveListener = fileReceiveListener;
        this.mOnDeviceConnectListener = onDeviceConnectListener;
    }

    /**
     * 输入流有数据时调用，读并处理
     */
    public abstract void onAvailable() throws IOException;

    /**
     * 仪器的第一个应答是否为本协议的登录
     */
    public abstract boolean isLogin(byte[] buf);

    /**
     * Tells callers which of the three protocol kinds this instance handles.
     */
    public abstract DeviceTransProtocolType getDeviceTransProtocolType();

    /**
     * 重连后换用新的流
     */
    public void reConn(InputStream is, OutputStream os) {
        this.mSocketInputStream = is;
        this.mSocketOutputStream = os;
    }
}
