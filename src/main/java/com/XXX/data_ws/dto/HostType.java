package com.XXX.data_ws.dto;

/**
 * 主机类型
 * The kinds of host that send a file, a plain choice; only name() is used.
 */
public enum HostType {
    DEVICE, APP, PC
}
