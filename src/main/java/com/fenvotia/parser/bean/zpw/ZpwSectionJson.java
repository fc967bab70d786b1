/*
 * One section's results from a .zpw file: its geometry, its summary values and its points.
 */
package com.fenvotia.parser.bean.zpw;

import java.util.List;

/**
 * 一个剖面的结果
 */
public class ZpwSectionJson {
    public String SectionName;
    public String TestMethod;
    /** 测点间距 */
    public float Interval;
    /**
     * Together with Interval, this gives point depths in ZPWPubUtil.GetDist, which reads both only
     * from the first section.
     */
    public float InitialDepth;
    public int TotalPoints;
    public float PipeDist;
    public float DeltaH;
    public float TestedLength;
    public float Vm;
    public float Am;
    public float Fm;
    public float Vc1;
    public float Ac1;
    public float Fc1;
    public float Sv;
    public float Sa;
    public float Sf;
    public float CveSpeed;
    public float CveAmp;
    public float CveFreq;
    /**
     * ZPWPubUtil reads V of each point for kind 3, and uses only the number of points for kind 5.
     */
    public List<Point> data;

    /** 一个测点：PSD 和声速 */
    public static class Point {
        public float P;
        public float V;
    }
}
