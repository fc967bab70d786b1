/*
 * Plain fields for one test-data record. The sensorValue array has no fixed length here, and the
 * raw frame stays in the inherited buffer.
 */
package com.fenvotia.protocol.staticload;

/**
 * 静载测试数据
 */
public class StaticLoadTest extends Data {
    public String baseInfoId;
    public String uuid;
    public int seq;
    public String sampleTime;
    public byte dataType;
    public int loadDirect;
    public int grade;
    public int sampleCount;
    public int timeCount;
    public float loading;
    public float realLoading;
    public float realPress;
    public float[] sensorValue;
    public float saverage;
}
