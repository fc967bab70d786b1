package com.XXX.data_ws.dto;

/**
 * 响应码
 * SUCCESS, then the errors of a file transfer request, a plain choice; only name() is used.
 */
public enum WsResponseCode {
    SUCCESS, PARAM_ERROR, FRAME_ERROR, CRC_ERROR, SERVER_ERROR
}
