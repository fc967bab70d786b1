/*
 * Saves a received file in the ZBL folder of external storage and turns it into a DataJson. The
 * extension chooses the parser: Gson into ZitJson for zit and pte, Gson into ZpwJson for zpw,
 * HtParser for ht, and Rebar wrapped in SteelEle for the rebar extensions. Each result has its
 * DataType set afterwards. Any exception along the way is logged with the file name, and the
 * method returns null.
 */
package com.fenvotia.util;

import android.os.Environment;

import com.fenvotia.model.DataJson;
import com.fenvotia.parser.bean.zit.ZitJson;
import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.ht.HtParser;
import com.fenvotia.parser.rebar.Rebar;
import com.fenvotia.parser.rebar.parse.SteelEle;
import com.fenvotia.protocol.util.LogUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * 收到的文件存到外部存储的 ZBL 目录，再按扩展名解析。
 * 扩展名不认识、或保存/解析出错时返回 null（出错写日志）。
 */
public class FileUtil {
    private static final String DIR_NAME = "ZBL";
    /** 钢筋文件：Rebar.getFlag 认识的，加上 BT101 给钢筋文件起的其它扩展名 */
    private static final List<String> REBAR_EXTS = Arrays.asList(
            "zrw", "801", "650", "txt", "r80", "r65", "r66", "r62", "r63", "r6");

    public static DataJson writeBytesToJson(String fileName, byte[] bytes) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
            // The return value is ignored. If the folder cannot be made, opening the file throws,
            // and the catch returns null.
            dir.mkdirs();
            // A file that already has this name is overwritten.
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // With no dot, lastIndexOf gives -1, so the whole name in lower case becomes the
            // extension. data.ZIT gives zit.
            String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
            DataJson dataJson;
            if (ext.equals("zit") || ext.equals("pte")) {
                dataJson = readJson(file, ZitJson.class);
                // pte files use the same JSON class as zit; only the DataType differs.
                dataJson.setType(ext.equals("zit") ? DataJson.DataType.ZIT : DataJson.DataType.PTE);
            } else if (ext.equals("zpw")) {
                dataJson = readJson(file, ZpwJson.class);
                dataJson.setType(DataJson.DataType.ZPW);
            } else if (ext.equals("ht")) {
                dataJson = new HtParser().parse(file);
                dataJson.setType(DataJson.DataType.HT);
            } else if (REBAR_EXTS.contains(ext)) {
                dataJson = new SteelEle(new Rebar().loadFile(file.getPath()));
                dataJson.setType(DataJson.DataType.REBAR);
            } else {
                return null;
            }
            return dataJson;
        } catch (Exception e) {
            LogUtil.e("FileUtil", fileName + ":" + e.getMessage());
            return null;
        }
    }

    private static <T> T readJson(File file, Class<T> cls) throws Exception {
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            return new Gson().fromJson(reader, cls);
        } finally {
            // This runs in finally so the file is released even when parsing throws.
            reader.close();
        }
    }
}
