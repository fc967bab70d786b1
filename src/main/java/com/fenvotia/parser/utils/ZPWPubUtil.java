/*
 * Helpers over a parsed .zpw file. GetMinData and GetMaxData collect one kind of value for a
 * section through getValues and scan it, while GetDist turns a point index into a depth. Nothing
 * here changes the parsed file.
 */
package com.fenvotia.parser.utils;

import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.bean.zpw.ZpwSectionJson;
import com.fenvotia.parser.bean.zpw.ZpwTestDataSectionDataJson;

import java.util.List;

/**
 * 声波透射的计算。测点深度取第一个结果剖面的起始深度和测点间距（即头消息发出的 Step）；
 * kind：1 波幅 A（测试数据的超声测点），3 声速 V（结果剖面的测点），5 深度；其它 kind 及无测点时为 0。
 */
public class ZPWPubUtil {

    /**
     * A file with no result sections throws IndexOutOfBoundsException. For example, an initial
     * depth of 0.5 with interval 0.1 gives point 3 a depth of about 0.8.
     */
    public static float GetDist(ZpwJson json, int point, List<ZpwTestDataSectionDataJson> testSections) {
        ZpwSectionJson first = json.Result_Sections_Data.get(0);
        return first.InitialDepth + point * first.Interval;
    }

    public static float GetMinData(ZpwJson json, int section, int kind) {
        float[] vals = getValues(json, section, kind);
        // Seeding with the first value keeps all-positive data from being compared against 0; an
        // empty list returns 0.
        float min = vals.length > 0 ? vals[0] : 0;
        for (float v : vals) {
            min = Math.min(min, v);
        }
        return min;
    }

    public static float GetMaxData(ZpwJson json, int section, int kind) {
        float[] vals = getValues(json, section, kind);
        // Seeded the same way as GetMinData, so all-negative data keeps its true maximum.
        float max = vals.length > 0 ? vals[0] : 0;
        for (float v : vals) {
            max = Math.max(max, v);
        }
        return max;
    }

    private static float[] getValues(ZpwJson json, int section, int kind) {
        float[] vals;
        // Kind 1 reads the test data list and kinds 3 and 5 read the result list, both at the same
        // section index; an index past either list throws IndexOutOfBoundsException.
        if (kind == 1) {
            List<ZpwTestDataSectionDataJson.Ultra> ultra = json.Test_Sections_Data.get(section).UltraData;
            vals = new float[ultra.size()];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = ultra.get(i).A;
            }
        } else if (kind == 3 || kind == 5) {
            List<ZpwSectionJson.Point> points = json.Result_Sections_Data.get(section).data;
            vals = new float[points.size()];
            for (int i = 0; i < vals.length; i++) {
                // Kind 5 uses only the point index, so the depths rise with i when the interval is
                // positive. For example, 4 points from depth 1.0 at interval 0.5 give a maximum of
                // 2.5.
                vals[i] = kind == 3 ? points.get(i).V : GetDist(json, i, json.Test_Sections_Data);
            }
        } else {
            vals = new float[0];
        }
        return vals;
    }
}
