/*
 * Builds a flat JSON object as text. The constructor opens the brace, and each `addToJson` appends
 * a `"key":value` pair followed by a comma and returns `this` for chaining. `toString` then swaps
 * the last character for the closing brace.
 */
package com.XXX.data_ws.dto;

/**
 * json格式转换
 */
public class DtoJsonConvert {

    private StringBuilder sb = null;

    public DtoJsonConvert(){
        sb = new StringBuilder();
        sb.append("{");
    }

    @Override
    public String toString(){
        // This edits the builder in place, replacing the trailing comma after the last pair with
        // the closing brace.
        return sb.replace(sb.length()-1, sb.length(), "}").toString();
    }

    public DtoJsonConvert addToJson(String key, String value){
        // Only the value is escaped. Value `x"y` is appended as `"a":"x\"y",`, and a null value
        // becomes the quoted text `"null"`.
        sb.append("\""+key + "\":\""+escape(value)+"\",");
        return this;
    }

    public DtoJsonConvert addToJson(String key, Integer value){
        // Numbers and booleans are written unquoted. A null Integer is written as a bare `null`.
        sb.append("\""+key + "\":"+value+",");
        return this;
    }

    public DtoJsonConvert addToJson(String key, boolean value){
        sb.append("\""+key + "\":"+value+",");
        return this;
    }

    // escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escape(String text){
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public static void main(String[] args) {
        // This prints `{"a":"b","c":"d"}`.
        DtoJsonConvert dto = new DtoJsonConvert();
        dto.addToJson("a", "b").addToJson("c", "d");
        System.out.println(dto.toString());
    }
}
