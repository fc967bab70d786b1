/*
 * Turns one parsed low-strain test record (ZitJson) and a JSON list of known piles into the JSON
 * payloads of ZBLMsg messages: a test header, one data record per blow, and a closing record. The
 * constructor resolves the pile id once by matching the record's PileNo against pileList, and each
 * builder writes that id into its payload. The data builder takes a blow index, which becomes
 * CurNumber and selects that blow's wave data. The header and end builders read only the fields
 * set at construction, so these builders can be called in any order.
 */
package com.fenvotia.parser.data;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.bean.zit.ZitJson;
import com.fenvotia.protocol.util.LogUtil;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZitDataParser extends BaseDataParser {
    /**
     * Project-level JSON that supplies pileList, machineId and SerialNo.
     */
    private JSONObject bjdJson;
    private String fileName;
    private String mPileNo;
    private String mPileid;
    private ZitJson zitJson;

    public ZitDataParser(ZitJson json, JSONObject jsonObject, String fileName) throws JSONException {
        this.zitJson = json;
        this.bjdJson = jsonObject;
        this.fileName = fileName;
        JSONArray piles = jsonObject.optJSONArray("pileList");
        // Unlike the sonic-wave parser, the pile number is compared as it stands, with no space
        // stripping. The first matching entry wins, and when none matches, mPileNo and mPileid
        // stay null.
        for (int i = 0; i < piles.length(); i++) {
            JSONObject pile = (JSONObject) piles.get(i);
            if (pile.optString("pileNo").equals(json.PileNo)) {
                this.mPileNo = json.PileNo;
                this.mPileid = pile.optString("pileId");
                return;
            }
        }
    }

    public ZBLMsg getLowStrain() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_LOWSTRAIN;
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_LOWSTRAIN;
        jsonObject.put("BaseInfoId", this.mPileid);
        jsonObject.put("VendorID", "ZBL");
        jsonObject.put("MachineID", this.bjdJson.optString("machineId"));
        jsonObject.put("SerialNo", this.bjdJson.optString("SerialNo"));
        jsonObject.put("PileNo", this.zitJson.PileNo);
        jsonObject.put("FileName", this.fileName);
        // StartTime is TestDate passed through getStringToDateStr with the year-to-second format;
        // the data records reuse the same value as SampleTime.
        jsonObject.put("StartTime", getStringToDateStr(this.zitJson.TestDate, DATA_FORMAT_YEAR_SECOND));
        jsonObject.put("PileDiameter", this.zitJson.PileDia);
        jsonObject.put("PileLength", this.zitJson.EstimatedPileLength);
        jsonObject.put("Velocity", this.zitJson.EstimatedWaveVelocity);
        jsonObject.put("SampleNumber", this.zitJson.BlowTimes);
        jsonObject.put("CustomParam", "");
        zblMsg.jsonMsg = jsonObject.toString();
        return zblMsg;
    }

    /**
     * period is both the CurNumber that is sent and the index into BlowData. An index with no
     * stored blow still yields a record, with WaveData set to an empty string.
     */
    public ZBLMsg getLowStrainData(int period) throws JSONException {
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_LOWSTRAIN;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_LOWSTRAIN_DATA;
        JSONObject lowStrainDataobject = new JSONObject();
        lowStrainDataobject.put("baseInfoId", this.mPileid);
        lowStrainDataobject.put("uuid", UUID.randomUUID().toString());
        lowStrainDataobject.put("CurNumber", period);
        lowStrainDataobject.put("SampleTime", getStringToDateStr(this.zitJson.TestDate, DATA_FORMAT_YEAR_SECOND));
        lowStrainDataobject.put("nChnGain", this.zitJson.Gain);
        if (this.zitJson.FilterType != null) {
            String str = this.zitJson.FilterType;
            // Maps the filter type to a high/low pass pair, with 0 standing for an unused side:
            // "Band Pass" sends both cutoffs, "Low Pass" sends 0 and LowPassF, and "High Pass"
            // sends HighPassF and 0. Any other non-null string adds neither key, while a null type
            // sends both as 0.
            switch (str) {
                case "Low Pass":
                    lowStrainDataobject.put("HighPass", 0);
                    lowStrainDataobject.put("LowPass", this.zitJson.LowPassF);
                    break;
                case "Band Pass":
                    lowStrainDataobject.put("HighPass", this.zitJson.HighPassF);
                    lowStrainDataobject.put("LowPass", this.zitJson.LowPassF);
                    break;
                case "High Pass":
                    lowStrainDataobject.put("HighPass", this.zitJson.HighPassF);
                    lowStrainDataobject.put("LowPass", 0);
                    break;
                default:
                    break;
            }
        } else {
            lowStrainDataobject.put("HighPass", 0);
            lowStrainDataobject.put("LowPass", 0);
        }
        if (this.zitJson.IntegralFlag != null) {
            // The literal "是", compared ignoring case, maps to 0 and any other non-null value maps
            // to 1; a missing flag also gives 0.
            if (this.zitJson.IntegralFlag.equalsIgnoreCase("是")) {
                lowStrainDataobject.put("IntegralFlag", 0);
            } else {
                lowStrainDataobject.put("IntegralFlag", 1);
            }
        } else {
            lowStrainDataobject.put("IntegralFlag", 0);
        }
        // SensorType must be non-null at this point. ICP and Acceleration both map to 0 and Speed
        // maps to 1; any other value leaves the key out.
        if (this.zitJson.SensorType.equals("ICP")) {
            lowStrainDataobject.put("SensorType", 0);
        } else if (this.zitJson.SensorType.equals("Speed")) {
            lowStrainDataobject.put("SensorType", 1);
        } else if (this.zitJson.SensorType.equals("Acceleration")) {
            lowStrainDataobject.put("SensorType", 0);
        }
        lowStrainDataobject.put("SamplingInterval", this.zitJson.SamplingInterval);
        lowStrainDataobject.put("Sensitivity", this.zitJson.AccCal1);
        lowStrainDataobject.put("PileTop", this.zitJson.PileTop);
        lowStrainDataobject.put("PileBot", this.zitJson.BottomType);
        lowStrainDataobject.put("DelayPoints", this.zitJson.DelayPoints);
        lowStrainDataobject.put("SamplePoints", this.zitJson.SmoothingPoints);
        // Selector 0 picks the processed BlowData list rather than srcBlowData.
        lowStrainDataobject.put("WaveData", getData(0, period));
        zblMsg.jsonMsg = lowStrainDataobject.toString();
        return zblMsg;
    }

    /**
     * Closing record. It reads only constructor state, so it can follow any number of data
     * records.
     */
    public ZBLMsg getLowEnd() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_LOWSTRAIN;
        zblMsg.contentType = ZBLMsg.ContentType.CONTENT_LOWSTRAIN_END;
        jsonObject.put("pileNO", this.zitJson.PileNo);
        jsonObject.put("baseInfoId", this.mPileid);
        jsonObject.put("pileId", this.mPileid);
        jsonObject.put("serialNo", this.bjdJson.optString("SerialNo"));
        zblMsg.jsonMsg = jsonObject.toString();
        LogUtil.e("ZBL", "ZPW-END-JSON" + zblMsg.jsonMsg);
        return zblMsg;
    }

    // shunxu 0 selects the processed blow data, any other value the raw blow data
    private String getData(int shunxu, int i) {
        if (shunxu == 0) {
            // A null list and a too-short list both fall through to the empty string: period 3
            // with three stored blows returns "" because a size of 3 is not greater than 3.
            if (this.zitJson.BlowData != null && this.zitJson.BlowData.size() > i) {
                return this.zitJson.BlowData.get(i).postdata.data2Str();
            }
        } else if (this.zitJson.srcBlowData != null && this.zitJson.srcBlowData.size() > i) {
            return this.zitJson.srcBlowData.get(i).postdata.data2Str();
        }
        return "";
    }
}
