/*
 * Turns one parsed sonic-wave test record (ZpwJson) and a JSON list of known piles into the JSON
 * payloads of four kinds of ZBLMsg message: a test header, one record per section, one record per
 * measuring point, and a closing record. The constructor resolves the pile's id once by matching
 * the record's pile number against pileList, and each builder copies that id into its payload as
 * BaseInfoId, SectionId or pileId. The builders only read the fields set in the constructor, so
 * they can be called in any order and more than once. Section and point records are tied together
 * by a shared SectionId built from the pile id, an underscore and the section index.
 */
package com.fenvotia.parser.data;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.bean.zpw.ZpwSectionJson;
import com.fenvotia.parser.bean.zpw.ZpwTestDataSectionDataJson;
import com.fenvotia.parser.utils.ZPWPubUtil;
import com.fenvotia.protocol.util.LogUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZPWDataParser extends BaseDataParser {
    /**
     * Project-level JSON that supplies pileList, machineId and SerialNo; read by the constructor
     * and by the header and end builders.
     */
    private JSONObject bjdJson;
    private String fileName;
    /**
     * Pile number with spaces removed and the pileId of the matching pileList entry; both stay
     * null when no entry matches.
     */
    private String mPileNo;
    private String mPileid;
    private ZpwJson zpwJson;

    public ZPWDataParser(ZpwJson json, JSONObject jsonObject, String fileName) throws JSONException {
        this.zpwJson = json;
        this.bjdJson = jsonObject;
        this.fileName = fileName;
        // The first pileList entry whose pileNo equals the record's Pile with all spaces stripped
        // wins, so a Pile of "A 12" matches an entry "A12". Stripping is done on the record side
        // only, so an entry whose pileNo contains spaces never matches.
        JSONArray piles = jsonObject.optJSONArray("pileList");
        for (int i = 0; i < piles.length(); i++) {
            JSONObject pile = (JSONObject) piles.get(i);
            if (pile.optString("pileNo").equals(json.Pile.replace(" ", ""))) {
                this.mPileNo = json.Pile.replace(" ", "");
                this.mPileid = pile.optString("pileId");
                return;
            }
        }
    }

    public ZBLMsg getSonicWave() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_SONICWAVE;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_SONICWAVE;
        LogUtil.e("ZBL", "BaseInfoId：" + this.mPileid);
        jsonObject.put("BaseInfoId", this.mPileid);
        jsonObject.put("VendorID", "ZBL");
        jsonObject.put("MachineId", this.bjdJson.optString("machineId"));
        jsonObject.put("SerialNo", this.zpwJson.SerialNo);
        jsonObject.put("PileNo", this.mPileNo);
        jsonObject.put("Standard", this.zpwJson.TechnicalCode);
        // StartTime is the record's DetectingDate passed through getStringToDateStr with the
        // year-to-second format.
        jsonObject.put("StartTime", getStringToDateStr(this.zpwJson.DetectingDate, DATA_FORMAT_YEAR_SECOND));
        jsonObject.put("FileName", this.fileName);
        jsonObject.put("PileDiameter", this.zpwJson.Diameter);
        jsonObject.put("PileLength", this.zpwJson.PileLength);
        // Step is read from the first result section, so the record needs at least one result
        // section.
        jsonObject.put("Step", this.zpwJson.Result_Sections_Data.get(0).Interval);
        jsonObject.put("TotalPipe", this.zpwJson.TotalPipe);
        // The three sampling fields come from the first test section only and are left out of the
        // payload when there are no test sections.
        if (this.zpwJson.Test_Sections_Data.size() > 0) {
            jsonObject.put("SampleInterval", this.zpwJson.Test_Sections_Data.get(0).SamplingInterval);
            jsonObject.put("SamplePoints", this.zpwJson.Test_Sections_Data.get(0).SamplingLength);
            jsonObject.put("TransmitVoltage", this.zpwJson.Test_Sections_Data.get(0).TrigVoltage);
        }
        // These four values are fixed and are not read from the record.
        jsonObject.put("ADBytes", 12);
        jsonObject.put("HighFilter", 0);
        jsonObject.put("LowFilter", 0);
        jsonObject.put("AmpRatio", 1);
        jsonObject.put("SectionCount", this.zpwJson.Sections);
        zblMsg.jsonMsg = jsonObject.toString();
        return zblMsg;
    }

    /**
     * Emits one record per measuring point across all test sections, in section order and then
     * point order. Test section i is paired with result section i, and point j with entry j of
     * that result section's data, so those result lists must be at least as long as the test lists
     * they are read alongside.
     */
    public ZBLMsg getSonicWaveFaceData(int period) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_SONICWAVE;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_SONICWAVE_FACE;
        for (int i = 0; i < this.zpwJson.Test_Sections_Data.size(); i++) {
            ZpwTestDataSectionDataJson dataJson = this.zpwJson.Test_Sections_Data.get(i);
            ZpwSectionJson sectionJson = this.zpwJson.Result_Sections_Data.get(i);
            for (int j = 0; j < dataJson.UltraData.size(); j++) {
                JSONObject jsonObject = new JSONObject();
                // Same SectionId form as in getSonicWaveFace: pile id "P7" and section 2 give
                // "P7_2", which links each point to its section record.
                jsonObject.put("SectionId", this.mPileid + "_" + i);
                // A fresh random uuid is made for each point, so calling this twice gives
                // different ids for the same data.
                jsonObject.put("uuid", UUID.randomUUID().toString());
                // GetDist receives the point index j and the whole test section list; the section
                // index i is not passed.
                float deep = ZPWPubUtil.GetDist(this.zpwJson, j, this.zpwJson.Test_Sections_Data);
                // The depth is cut, not rounded, to three decimals: 12.3459 becomes 12.345 and
                // -1.2349 becomes -1.234.
                jsonObject.put("Depth", new BigDecimal(deep).setScale(3, RoundingMode.DOWN).floatValue());
                jsonObject.put("RecvHeight", sectionJson.TestedLength);
                // Every point gets the test date as its sample time, not a time of its own.
                jsonObject.put("SampleTime", getStringToDateStr(this.zpwJson.DetectingDate, DATA_FORMAT_YEAR_SECOND));
                jsonObject.put("Gain", dataJson.UltraData.get(j).Amplification);
                jsonObject.put("Delay", dataJson.UltraData.get(j).Delay);
                jsonObject.put("SWMaxI", dataJson.UltraData.get(j).FirstPeak);
                jsonObject.put("T1", dataJson.UltraData.get(j).Start);
                jsonObject.put("T", dataJson.UltraData.get(j).T);
                jsonObject.put("A", dataJson.UltraData.get(j).A);
                jsonObject.put("P", dataJson.UltraData.get(j).F);
                jsonObject.put("PSD", sectionJson.data.get(j).P);
                jsonObject.put("V", sectionJson.data.get(j).V);
                jsonArray.put(jsonObject);
            }
        }
        zblMsg.jsonMsg = jsonArray.toString();
        return zblMsg;
    }

    /**
     * Emits one record per result section. ZeroTime reads the test section at the same index, so
     * there must be at least as many test sections as result sections.
     */
    public ZBLMsg getSonicWaveFace() throws JSONException {
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_SONICWAVE;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_SONICWAVE_DATA;
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.zpwJson.Result_Sections_Data.size(); i++) {
            ZpwSectionJson json = this.zpwJson.Result_Sections_Data.get(i);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("BaseInfoId", this.mPileid);
            jsonObject.put("SectionId", this.mPileid + "_" + i);
            jsonObject.put("TestMode", json.TestMethod);
            jsonObject.put("SectionNo", json.SectionName);
            jsonObject.put("TubeDistance", json.PipeDist);
            jsonObject.put("SensorDE", json.DeltaH);
            jsonObject.put("ZeroTime", this.zpwJson.Test_Sections_Data.get(i).InitialTime);
            jsonObject.put("InitialDepth", json.InitialDepth);
            jsonObject.put("NodesCount", json.TotalPoints);
            jsonObject.put("AvgV", json.Vm);
            jsonObject.put("AvgA", json.Am);
            jsonObject.put("AvgF", json.Fm);
            // MinV, MinA and Depth come from ZPWPubUtil scans over section i, each chosen by the
            // code argument passed with it.
            jsonObject.put("MinV", ZPWPubUtil.GetMinData(this.zpwJson, i, 3));
            jsonObject.put("MinA", ZPWPubUtil.GetMinData(this.zpwJson, i, 1));
            jsonObject.put("VC", json.Vc1);
            jsonObject.put("AC", json.Ac1);
            jsonObject.put("FC", json.Fc1);
            jsonObject.put("SV", json.Sv);
            jsonObject.put("SA", json.Sa);
            jsonObject.put("SF", json.Sf);
            jsonObject.put("CveV", json.CveSpeed);
            jsonObject.put("CveAmp", json.CveAmp);
            jsonObject.put("CveFreq", json.CveFreq);
            // Homogeneity is always sent as 1.
            jsonObject.put("Homogeneity", 1);
            jsonObject.put("Depth", ZPWPubUtil.GetMaxData(this.zpwJson, i, 5));
            jsonArray.put(jsonObject);
        }
        zblMsg.jsonMsg = jsonArray.toString();
        return zblMsg;
    }

    /**
     * In the closing record, serialNo is read from the project JSON, whereas the header took
     * SerialNo from the test record.
     */
    public ZBLMsg getSonicWaveEnd() throws JSONException {
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_SONICWAVE;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_SONICWAVE_END;
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("MachineId", this.bjdJson.optString("machineId"));
        jsonObject.put("PileNo", this.mPileNo);
        jsonObject.put("baseInfoId", this.mPileid);
        jsonObject.put("pileId", this.mPileid);
        jsonObject.put("serialNo", this.bjdJson.optString("SerialNo"));
        zblMsg.jsonMsg = jsonObject.toString();
        LogUtil.e("ZBL", "ZPW-END-JSON" + zblMsg.jsonMsg);
        return zblMsg;
    }
}
