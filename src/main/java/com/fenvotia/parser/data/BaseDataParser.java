/*
 * Shared helpers for the per-instrument message builders: a date text reformatter, a lookup of the
 * pile id in the inspection request JSON, and builders for the header, rows and end JSON that
 * HTDataParser and RebarDataParser both use. Every helper builds a new JSONObject and reads
 * bjdJson only with opt calls.
 */
package com.fenvotia.parser.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 消息生成器的基类。文件中的日期文本按顺序取出其中的数字（年、月、日、时、分、秒，
 * 分隔符不限，缺的按 0），再按给定格式写出。
 */
public class BaseDataParser {
    public static final String DATA_FORMAT_YEAR_SECOND = "yyyy-MM-dd HH:mm:ss";

    public String getStringToDateStr(String text, String format) {
        // Splits on runs of non-digits. Text that starts with a non-digit gives an empty first
        // part, which parseInt rejects with NumberFormatException.
        String[] parts = text.trim().split("\\D+");
        // Missing parts stay 0. A month of 0 becomes -1 below, and the default lenient Calendar
        // rolls that back into the previous year; a day of 0 likewise rolls back to the end of the
        // previous month.
        int[] vals = new int[6];
        for (int i = 0; i < parts.length && i < 6; i++) {
            vals[i] = Integer.parseInt(parts[i]);
        }
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time's fields, milliseconds included, so only the parsed
        // values count.
        calendar.clear();
        calendar.set(vals[0], vals[1] - 1, vals[2], vals[3], vals[4], vals[5]);
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    /**
     * 报检单 pileList 中 pileNo 与之相同的第一根桩的 pileId，没有时为 null
     */
    protected static String getPileId(JSONObject bjdJson, String pileNo) throws JSONException {
        // optJSONArray gives null when pileList is missing, and piles.length() then throws
        // NullPointerException.
        JSONArray piles = bjdJson.optJSONArray("pileList");
        for (int i = 0; i < piles.length(); i++) {
            JSONObject pile = (JSONObject) piles.get(i);
            // A missing pileNo reads as the empty string through optString, and a null pileNo
            // argument never matches.
            if (pile.optString("pileNo").equals(pileNo)) {
                return pile.optString("pileId");
            }
        }
        return null;
    }

    /**
     * 头消息的公共字段
     */
    protected static JSONObject getHeadJson(String pileId, JSONObject bjdJson, String pileNo) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // When no pile matched, pileId is null, and org.json's put then leaves BaseInfoId out of
        // the object.
        jsonObject.put("BaseInfoId", pileId);
        jsonObject.put("VendorID", "ZBL");
        jsonObject.put("MachineID", bjdJson.optString("machineId"));
        jsonObject.put("SerialNo", bjdJson.optString("SerialNo"));
        jsonObject.put("PileNo", pileNo);
        return jsonObject;
    }

    /**
     * 数据消息：baseInfoId 与 data 下的各行
     */
    protected static String getRowsJson(String pileId, JSONArray rows) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // This key is lowercase baseInfoId, unlike the header's BaseInfoId.
        jsonObject.put("baseInfoId", pileId);
        jsonObject.put("data", rows);
        return jsonObject.toString();
    }

    /**
     * 结束消息
     */
    protected static String getEndJson(String pileNo, String pileId, JSONObject bjdJson) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("PileNo", pileNo);
        jsonObject.put("baseInfoId", pileId);
        // The same pile id goes under both baseInfoId and pileId; a null id leaves both keys out.
        jsonObject.put("pileId", pileId);
        jsonObject.put("serialNo", bjdJson.optString("SerialNo"));
        return jsonObject.toString();
    }
}
