/*
 * A data bean for a sonic wave file: pile facts plus two per-section lists, results in one and raw
 * test data in the other. ZPWPubUtil reads the same index from both lists.
 */
package com.fenvotia.parser.bean.zpw;

import com.fenvotia.model.DataJson;

import java.util.List;

/**
 * 声波透射（.zpw）文件，由 Gson 读入；字段名即文件的 JSON 键
 */
public class ZpwJson extends DataJson {
    public String Pile;
    public String SerialNo;
    public String TechnicalCode;
    public String DetectingDate;
    public float Diameter;
    public float PileLength;
    public int TotalPipe;
    public int Sections;
    /** 各剖面的结果 */
    public List<ZpwSectionJson> Result_Sections_Data;
    /** 各剖面的测试数据 */
    public List<ZpwTestDataSectionDataJson> Test_Sections_Data;
}
