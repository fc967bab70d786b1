/*
 * A data bean for a low strain file: pile and test parameters, then the blows, each of which holds
 * one processed wave of samples.
 */
package com.fenvotia.parser.bean.zit;

import com.fenvotia.model.DataJson;

import java.util.List;

/**
 * 低应变（.zit / .pte）文件，由 Gson 读入；字段名即文件的 JSON 键
 */
public class ZitJson extends DataJson {
    public String PileNo;
    public String TestDate;
    public float PileDia;
    public float EstimatedPileLength;
    public float EstimatedWaveVelocity;
    public int BlowTimes;
    public float Gain;
    public String FilterType;
    public float LowPassF;
    public float HighPassF;
    public String IntegralFlag;
    public String SensorType;
    public float SamplingInterval;
    public float AccCal1;
    public String PileTop;
    public String BottomType;
    public int DelayPoints;
    public int SmoothingPoints;
    /** 处理后的锤击数据 */
    public List<Blow> BlowData;
    /** 原始锤击数据 */
    public List<Blow> srcBlowData;

    /** 一次锤击 */
    public static class Blow {
        /**
         * Only the processed wave of a blow is mapped; Gson ignores any other keys a blow has in
         * the file.
         */
        public Wave postdata;
    }

    /** 一条波形 */
    public static class Wave {
        public float[] data;

        /** 各值以逗号连接 */
        public String data2Str() {
            // Puts commas only between values, so {1.5f, 2.0f} gives "1.5,2.0". An empty array
            // gives an empty string, and a null array throws NullPointerException.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(data[i]);
            }
            return sb.toString();
        }
    }
}
