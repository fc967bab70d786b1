/*
 * A checked exception, so any caller of a parse that throws it must catch it or declare it.
 */
package com.fenvotia.parser.ht;

/**
 * HT 文件解析失败，只带消息
 */
public class DataParseException extends Exception {
    public DataParseException(String message) {
        super(message);
    }
}
