package com.fenvotia.parser.data;

import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.parser.rebar.parse.SteelEle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the rebar messages for one component: a header, the rows (under "data") of the test
 * points of every scan line, and an end message; each a JSON object, as VueActivity reads it.
 * The pile is the first pileList entry whose pileNo equals the component's name.
 */
public class RebarDataParser extends BaseDataParser {
    private JSONObject bjdJson;
    private String mPileid;
    private SteelEle ele;

    public RebarDataParser(SteelEle ele, JSONObject jsonObject) throws JSONException {
        this.ele = ele;
        this.bjdJson = jsonObject;
        this.mPileid = getPileId(jsonObject, ele.name);
    }

    public ZBLMsg getParam() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_REBAR_STRAIN);
        JSONObject jsonObject = getHeadJson(this.mPileid, this.bjdJson, this.ele.name);
        jsonObject.put("LineCount", this.ele.lines.size());
        zblMsg.jsonMsg = jsonObject.toString();
        return zblMsg;
    }

    public ZBLMsg getData() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_REBAR_DATA);
        JSONArray jsonArray = new JSONArray();
        for (SteelEle.Line line : this.ele.lines) {
            for (int i = 0; i < line.points.size(); i++) {
                SteelEle.Point point = line.points.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("LineId", line.lineId);
                jsonObject.put("Direction", line.direction);
                jsonObject.put("PointNo", i);
                jsonObject.put("Dist", point.dist);
                jsonObject.put("Depth", point.depth);
                jsonObject.put("Diameter", point.diameter);
                jsonArray.put(jsonObject);
            }
        }
        zblMsg.jsonMsg = getRowsJson(this.mPileid, jsonArray);
        return zblMsg;
    }

    public ZBLMsg getEnd() throws JSONException {
        ZBLMsg zblMsg = newMsg(ZBLMsg.ContentType.CONTENT_REBAR_END);
        zblMsg.jsonMsg = getEndJson(this.ele.name, this.mPileid, this.bjdJson);
        return zblMsg;
    }

    private ZBLMsg newMsg(ZBLMsg.ContentType contentType) {
        ZBLMsg zblMsg = new ZBLMsg();
        zblMsg.machineType = ZBLMsg.MachineType.MACHINE_REBAR;
        zblMsg.contentType = contentType;
        return zblMsg;
    }
}
