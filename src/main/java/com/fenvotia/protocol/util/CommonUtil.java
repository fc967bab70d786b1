package com.fenvotia.protocol.util;

import com.fenvotia.parser.ht.HtParser;

/**
 * 仪器协议的公共方法
 */
public class CommonUtil {
    /**
     * BT101 帧名称字节的一字节解码，与 HtParser 解码 HT 文件同一位置的码相同
     */
    public static char convertObjName(byte b) {
        return HtParser.getComponentName(new byte[]{b}).charAt(0);
    }
}
