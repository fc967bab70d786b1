/*
 * Callbacks for a file transfer. The sizes are boxed Integer values, and only onFileReceived
 * returns a value, which decides the reply to the instrument.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;

/**
 * 文件接收监听
 */
public interface OnFileReceiveListener {
    /**
     * 收到完整文件；返回 true 表示处理成功，仪器会收到成功应答
     */
    boolean onFileReceived(String fileName, byte[] fileContent, DataJson dataJson);

    void onFileReceiveError(String fileName, String message);

    void onFileReceiveStart(String fileName, Integer fileSize);

    void onFileReceiving(String fileName, Integer totalSize, Integer currentSize);
}
