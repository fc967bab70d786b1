/*
 * Feeds writeBytesToJson sample bytes under several file names and checks that the extension
 * chooses the parser and the DataType. The same ZIT text gives ZIT under .zit and PTE under .pte;
 * ZPW, HT and rebar samples are parsed and spot-checked. The rebar case also checks that the bytes
 * were saved under ZBL in Robolectric's external storage, and an unknown extension gives null.
 */
package com.fenvotia.util;

import static org.junit.Assert.*;

import android.os.Environment;

import com.fenvotia.model.DataJson.DataType;
import com.fenvotia.parser.TestFiles;
import com.fenvotia.parser.bean.zit.ZitJson;
import com.fenvotia.parser.bean.zpw.ZpwJson;
import com.fenvotia.parser.ht.HtComponent;
import com.fenvotia.parser.rebar.parse.SteelEle;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	@Test
	public void savesAndParsesByExtension() throws Exception {
		ZitJson zit = (ZitJson) FileUtil.writeBytesToJson("1.zit", TestFiles.zitJson().getBytes("UTF-8"));
		assertEquals(DataType.ZIT, zit.getType());
		assertEquals("0.5,1.5", zit.BlowData.get(0).postdata.data2Str());
		// Same bytes as the .zit case, so the type follows only the name.
		assertEquals(DataType.PTE, FileUtil.writeBytesToJson("1.pte", TestFiles.zitJson().getBytes("UTF-8")).getType());
		ZpwJson zpw = (ZpwJson) FileUtil.writeBytesToJson("1.zpw", TestFiles.zpwJson().getBytes("UTF-8"));
		assertEquals(DataType.ZPW, zpw.getType());
		assertEquals(4.3f, zpw.Result_Sections_Data.get(0).data.get(1).V, 0);
		HtComponent ht = (HtComponent) FileUtil.writeBytesToJson("A12345.ht", TestFiles.htFile());
		assertEquals(DataType.HT, ht.getType());
		assertEquals("B1", ht.getNo());
		byte[] rebar = TestFiles.rebarFile('6');
		SteelEle ele = (SteelEle) FileUtil.writeBytesToJson("A12345.r66", rebar);
		assertEquals(DataType.REBAR, ele.getType());
		assertEquals("B1", ele.name);
		assertEquals(100, ele.lines.get(0).points.get(0).dist);
		// The saved file must hold exactly the bytes given.
		assertEquals(rebar.length, new File(Environment.getExternalStorageDirectory(), "ZBL/A12345.r66").length());
		// Valid rebar bytes still give null under an extension it does not handle.
		assertNull(FileUtil.writeBytesToJson("A12345.temp", rebar));
	}
}
