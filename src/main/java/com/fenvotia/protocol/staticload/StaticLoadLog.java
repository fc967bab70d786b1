/*
 * Plain fields for one log entry. Nothing here parses or checks them, and the raw frame stays in
 * the inherited buffer.
 */
package com.fenvotia.protocol.staticload;

/**
 * 静载日志信息
 */
public class StaticLoadLog extends Data {
    public String baseInfoId;
    public String uuid;
    public int seq;
    public String eventTime;
    public String eventInfo;
    public String remark;
}
