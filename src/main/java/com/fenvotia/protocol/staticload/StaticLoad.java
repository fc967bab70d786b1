/*
 * Plain fields with no parsing or checks of their own. The raw frame stays in the inherited
 * buffer, and customParam holds the extra name and value items; it stays null if never set.
 */
package com.fenvotia.protocol.staticload;

import java.util.List;

/**
 * 静载基础信息
 */
public class StaticLoad extends Data {
    public String baseInfoId;
    public String vendorId;
    public byte testType;
    public int standard;
    public String machineId;
    public String serialNo;
    public String pileNo;
    public String fileName;
    public float pileDiameter;
    public float pileLen;
    public int preSeries;
    public float maxLoad;
    public float boardArea;
    public String startTime;
    public byte[] loadInterval;
    public byte[] unloadInterval;
    public String sensorID;
    public int[] sensorUsed;
    public byte pressType;
    public String pressID;
    public float fSensorAdjust;
    public float fSensorMax;
    public List<StaticLoadCustomParam> customParam;
}
