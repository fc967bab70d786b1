/*
 * Takes the base type, so one callback can carry StaticLoad, StaticLoadTest, StaticLoadLog or
 * StaticLoadEnd.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.protocol.staticload.Data;

/**
 * 数据（静载信息等）接收监听
 */
public interface OnDataReceiveListener {
    void onDataReceived(Data data);
}
