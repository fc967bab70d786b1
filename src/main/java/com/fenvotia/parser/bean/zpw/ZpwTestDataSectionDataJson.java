/*
 * One section's raw test data: its sampling settings and a per-point list of ultrasonic values.
 */
package com.fenvotia.parser.bean.zpw;

import java.util.List;

/**
 * 一个剖面的测试数据
 */
public class ZpwTestDataSectionDataJson {
    public float SamplingInterval;
    public int SamplingLength;
    public float TrigVoltage;
    public float InitialTime;
    /**
     * ZPWPubUtil takes A from each entry as the amplitude for kind 1.
     */
    public List<Ultra> UltraData;

    /** 一个测点的超声参数 */
    public static class Ultra {
        public float Amplification;
        public float Delay;
        public float FirstPeak;
        public float Start;
        public float T;
        public float A;
        public float F;
    }
}
