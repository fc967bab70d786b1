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
        String[] parts = text.trim().split("\\D+");
        int[] vals = new int[6];
        for (int i = 0; i < parts.length && i < 6; i++) {
            vals[i] = Integer.parseInt(parts[i]);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(vals[0], vals[1] - 1, vals[2], vals[3], vals[4], vals[5]);
        return new SimpleDateFormat(format).format(calendar.getTime());
    }

    /**
     * 报检单 pileList 中 pileNo 与之相同的第一根桩的 pileId，没有时为 null
     */
    protected static String getPileId(JSONObject bjdJson, String pileNo) throws JSONException {
        JSONArray piles = bjdJson.optJSONArray("pileList");
        for (int i = 0; i < piles.length(); i++) {
            JSONObject pile = (JSONObject) piles.get(i);
            if (pile.optString("pileNo").equals(pileNo)) {
                return pile.optString("pileId");
            }
        }
        return null;
    }
}
