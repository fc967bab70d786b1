/*
 * A pair of callbacks: one gets a parsed message on success, the other gets an error text.
 */
package com.fenvotia.protocol.device;

import com.fenvotia.parser.ZBLMsg;

/**
 * 接收仪器消息的回调
 */
public interface ZBLRecvDevMsgListener {
    void onFileJson(ZBLMsg msg);

    void onError(String err);
}
