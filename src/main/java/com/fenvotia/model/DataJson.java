/*
 * The base of the parsed instrument file beans; the type tag is transient, so Gson neither writes
 * it nor reads it.
 */
package com.fenvotia.model;

/**
 * 解析后的仪器文件的基类，getType 给出文件类型
 */
public abstract class DataJson {
    public enum DataType {ZIT, PTE, ZPW, HT, REBAR}

    private transient DataType type;

    public DataType getType() {
        return type;
    }

    public void setType(DataType type) {
        this.type = type;
    }
}
