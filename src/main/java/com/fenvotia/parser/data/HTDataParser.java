/*
 * The pile id is looked up once in the constructor and reused by every message. Each getter builds
 * a fresh ZBLMsg tagged MACHINE_HT. None of them changes the parser's fields, so they can be
 * called in any order and more than once.
 */
package com.fenvotia.parser.data;

import android.text.TextUtils;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.ht.HtComponent;
import com.fenvotia.parser.ht.HtDetectionArea;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the rebound (HT) messages for one component: the test parameters, the result, the rows
 * (under "data") of its detection areas (rebound values and carbonation lengths joined by commas),
 * and an end message. Each message is a JSON object, as VueActivity reads it.
 * The pile is the first pileList entry whose pileNo equals the component's number (no).
 */
public class HTDataParser extends BaseDataParser {
    private JSONObject bjdJson;
    private String mPileid;
    private HtComponent component;

    public HTDataParser(HtComponent component, JSONObject jsonObject) throws JSONException {
        this.component = component;
        this.bjdJson = jsonObject;
        // If no pile matches, mPileid stays null, so the id keys are left out of every message
        // this parser builds.
        this.mPileid = getPileId(jsonObject, component.getNo());
    }

    public ZBLMsg getParam() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_HT);
        JSONObject jsonObject = getHeadJson(this.mPileid, this.bjdJson, this.component.getNo());
        jsonObject.put("ComponentName", this.component.getName());
        // Formats in the default time zone with the pattern yyyy-MM-dd HH:mm:ss; a null detection
        // date throws.
        jsonObject.put("StartTime", new SimpleDateFormat(DATA_FORMAT_YEAR_SECOND).format(this.component.getDetectionDate()));
        // The enum is written as its name in quotes when the object becomes text; a null pouring
        // side leaves the key out, as does a null detection angle.
        jsonObject.put("PouringSide", this.component.getPouringSide());
        jsonObject.put("DetectionAngle", this.component.getDetectionAngle());
        // getIsPump returns a primitive, so IsPump is always written as true or false.
        jsonObject.put("IsPump", this.component.getIsPump());
        jsonObject.put("StrengthGrade", this.component.getStrengthGrade());
        // This is the size of the same list that getAreaData walks, so it matches the number of
        // rows sent. A null detail or null list throws NullPointerException.
        jsonObject.put("AreaCount", this.component.getDetail().getDetectionAreas().size());
        zblMsg.jsonMsg = jsonObject.toString();
        return zblMsg;
    }

    public ZBLMsg getData() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_HT_DATA);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("baseInfoId", this.mPileid);
        // The float is widened to double, so 32.1f is written as 32.099998474121094; NaN or an
        // infinite value makes put throw JSONException.
        jsonObject.put("CalcStrength", this.component.getCalcStrength());
        jsonObject.put("StrengthGrade", this.component.getStrengthGrade());
        zblMsg.jsonMsg = jsonObject.toString();
        return zblMsg;
    }

    public ZBLMsg getAreaData() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_HT_AREA_DATA);
        JSONArray jsonArray = new JSONArray();
        List<HtDetectionArea> areas = this.component.getDetail().getDetectionAreas();
        for (int i = 0; i < areas.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            // Area numbers start at 1 and follow list order, so the third area is AreaNo 3.
            jsonObject.put("AreaNo", i + 1);
            // TextUtils.join calls toString on each entry, so rebound values 30 and 32 become
            // "30,32" and carbonation lengths 1.0f and 1.5f become "1.0,1.5". An empty list gives
            // an empty string, and a null list throws.
            jsonObject.put("ReboundVals", TextUtils.join(",", areas.get(i).getReboundVals()));
            jsonObject.put("CarbonizeLens", TextUtils.join(",", areas.get(i).getSrcCarbonizeLens()));
            jsonArray.put(jsonObject);
        }
        zblMsg.jsonMsg = getRowsJson(this.mPileid, jsonArray);
        return zblMsg;
    }

    public ZBLMsg getAreaEnd() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_HT_END);
        // The end message uses the component number as PileNo, the same value the constructor used
        // for the lookup.
        zblMsg.jsonMsg = getEndJson(this.component.getNo(), this.mPileid, this.bjdJson);
        return zblMsg;
    }

    /**
     * All messages of this parser share the HT machine type; only the content kind differs.
     */
    private ZBLMsg newMsg(ZBLMsg.ContentType contentType) {
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_HT;
        zblMsg.contentType = contentType;
        return zblMsg;
    }
}
