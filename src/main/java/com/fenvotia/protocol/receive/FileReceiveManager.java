/*
 * Sits between the receive protocols and the application. As their OnFileReceiveListener, it
 * forwards each event to the single listener set with registryFileReceiveListener, if there is
 * one. Registering again replaces the earlier listener, and registering null stops the forwarding.
 * Subclasses supply startReceive and stopReceive.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;

/**
 * 文件接收管理：作为各协议的文件接收监听，把事件转给 registryFileReceiveListener 登记的监听；
 * 未登记时文件不算收到（返回 false），其余事件不转
 */
public abstract class FileReceiveManager implements OnFileReceiveListener {
    private OnFileReceiveListener mFileReceiveListener;

    public void registryFileReceiveListener(OnFileReceiveListener fileReceiveListener) {
        this.mFileReceiveListener = fileReceiveListener;
    }

    public abstract void startReceive();

    public abstract void stopReceive();

    @Override
    public boolean onFileReceived(String fileName, byte[] fileContent, DataJson dataJson) {
        // The && short-circuits, so with no listener this returns false without calling anything.
        return mFileReceiveListener != null && mFileReceiveListener.onFileReceived(fileName, fileContent, dataJson);
    }

    @Override
    public void onFileReceiveError(String fileName, String message) {
        if (mFileReceiveListener != null) {
            mFileReceiveListener.onFileReceiveError(fileName, message);
        }
    }

    @Override
    public void onFileReceiveStart(String fileName, Integer fileSize) {
        // This event and the other two void events are dropped silently when no listener is set.
        if (mFileReceiveListener != null) {
            mFileReceiveListener.onFileReceiveStart(fileName, fileSize);
        }
    }

    @Override
    public void onFileReceiving(String fileName, Integer totalSize, Integer currentSize) {
        if (mFileReceiveListener != null) {
            mFileReceiveListener.onFileReceiving(fileName, totalSize, currentSize);
        }
    }
}
