/*
 * Wraps the list of a component's detection areas. HTDataParser takes its size as the area count
 * and numbers its entries from 1 in list order.
 */
package com.fenvotia.parser.ht;

import java.util.List;

/**
 * 构件的测区
 */
public class HtComponentDetail {
    private List<HtDetectionArea> detectionAreas;

    public List<HtDetectionArea> getDetectionAreas() {
        return detectionAreas;
    }

    public void setDetectionAreas(List<HtDetectionArea> detectionAreas) {
        this.detectionAreas = detectionAreas;
    }

    @Override
    public String toString() {
        return "HtComponentDetail{detectionAreas=" + detectionAreas + "}";
    }
}
