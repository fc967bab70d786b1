package com.fenvotia.protocol.staticload;

/**
 * 静载自定义参数（JSON 数组的一项）；键名未见于调用方，取最直白的 name / value
 */
public class StaticLoadCustomParam {
    public String name;
    public String value;
}
