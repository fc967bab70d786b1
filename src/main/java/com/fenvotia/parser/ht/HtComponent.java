/*
 * A mutable bean for one rebound component: its identity, test settings, computed strength, and a
 * detail object holding its detection areas. HTDataParser reads it through the getters, and uses
 * the number both to find the pile and as PileNo. The setters do no checks, so fields stay null or
 * zero until they are set. toString prints every field, including the nested detail and its areas.
 */
package com.fenvotia.parser.ht;

import com.fenvotia.model.DataJson;

import java.util.Date;

/**
 * 回弹（HT）文件解析出的构件
 */
public class HtComponent extends DataJson {
    /** 浇筑面 */
    public enum PouringSide {TOP, SIDE, BOTTOM}

    private String name;
    private String no;
    private Date detectionDate;
    private PouringSide pouringSide;
    /**
     * Boxed, so it can be null, and then the JSON put in HTDataParser leaves DetectionAngle out.
     */
    private Integer detectionAngle;
    /**
     * The accessor is named getIsPump rather than isPump, and HTDataParser calls it by that name.
     */
    private boolean isPump;
    /**
     * A primitive, so an unset strength reads as 0.0 rather than null.
     */
    private float calcStrength;
    private int strengthGrade;
    /**
     * Must be set before HTDataParser asks for the area count or the area rows; a null value
     * throws there.
     */
    private HtComponentDetail detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Date getDetectionDate() {
        return detectionDate;
    }

    public void setDetectionDate(Date detectionDate) {
        this.detectionDate = detectionDate;
    }

    public PouringSide getPouringSide() {
        return pouringSide;
    }

    public void setPouringSide(PouringSide pouringSide) {
        this.pouringSide = pouringSide;
    }

    public Integer getDetectionAngle() {
        return detectionAngle;
    }

    public void setDetectionAngle(Integer detectionAngle) {
        this.detectionAngle = detectionAngle;
    }

    public boolean getIsPump() {
        return isPump;
    }

    public void setIsPump(boolean isPump) {
        this.isPump = isPump;
    }

    public float getCalcStrength() {
        return calcStrength;
    }

    public void setCalcStrength(float calcStrength) {
        this.calcStrength = calcStrength;
    }

    public int getStrengthGrade() {
        return strengthGrade;
    }

    public void setStrengthGrade(int strengthGrade) {
        this.strengthGrade = strengthGrade;
    }

    public HtComponentDetail getDetail() {
        return detail;
    }

    public void setDetail(HtComponentDetail detail) {
        this.detail = detail;
    }

    @Override
    public String toString() {
        return "HtComponent{name=" + name + ", no=" + no + ", detectionDate=" + detectionDate
                + ", pouringSide=" + pouringSide + ", detectionAngle=" + detectionAngle
                + ", isPump=" + isPump + ", calcStrength=" + calcStrength
                + ", strengthGrade=" + strengthGrade + ", detail=" + detail + "}";
    }
}
