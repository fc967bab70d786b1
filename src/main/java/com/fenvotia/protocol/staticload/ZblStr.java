package com.fenvotia.protocol.staticload;

/**
 * 读出的带长度字符串：retstr 为内容，len 为占用的字节数（含长度字节）
 */
public class ZblStr {
    public String retstr;
    public int len;
}
