/*
 * One detection area's readings, kept as two lists whose entries HTDataParser joins with commas;
 * nothing here requires the two lists to be the same length.
 */
package com.fenvotia.parser.ht;

import java.util.List;

/**
 * 一个测区：回弹值和碳化深度
 */
public class HtDetectionArea {
    private List<Integer> reboundVals;
    /**
     * Float entries print through Float.toString, so 2.0f appears as 2.0 in the joined text.
     */
    private List<Float> srcCarbonizeLens;

    public List<Integer> getReboundVals() {
        return reboundVals;
    }

    public void setReboundVals(List<Integer> reboundVals) {
        this.reboundVals = reboundVals;
    }

    public List<Float> getSrcCarbonizeLens() {
        return srcCarbonizeLens;
    }

    public void setSrcCarbonizeLens(List<Float> srcCarbonizeLens) {
        this.srcCarbonizeLens = srcCarbonizeLens;
    }

    @Override
    public String toString() {
        return "HtDetectionArea{reboundVals=" + reboundVals + ", srcCarbonizeLens=" + srcCarbonizeLens + "}";
    }
}
