/*
 * A plain message holder: which instrument it came from, which step of that instrument's sequence
 * it is, and its JSON text.
 */
package com.fenvotia.parser;

/**
 * 由仪器文件生成、发给页面的一条消息
 */
public class ZBLMsg {
    public enum MachineType {MACHINE_REBAR, MACHINE_HT, MACHINE_SONICWAVE, MACHINE_LOWSTRAIN}

    /**
     * Grouped per instrument, and each group ends with an _END kind.
     */
    public enum ContentType {
        CONTENT_REBAR_STRAIN, CONTENT_REBAR_DATA, CONTENT_REBAR_END,
        CONTENT_HT, CONTENT_HT_DATA, CONTENT_HT_AREA_DATA, CONTENT_HT_END,
        CONTENT_SONICWAVE, CONTENT_SONICWAVE_FACE, CONTENT_SONICWAVE_DATA, CONTENT_SONICWAVE_END,
        CONTENT_LOWSTRAIN, CONTENT_LOWSTRAIN_DATA, CONTENT_LOWSTRAIN_END
    }

    public MachineType machineType;
    public ContentType contentType;
    public String jsonMsg;
}
