package com.fenvotia.protocol.device;

import static org.junit.Assert.*;

import com.fenvotia.parser.TestFiles;
import com.fenvotia.parser.ZBLMsg;
import com.fenvotia.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZBLMsgDataParserTest {
	private final List<ZBLMsg> msgs = new ArrayList<>();

	private String receive(ZBLDeviceConnector c, String name, byte[] b) {
		msgs.clear();
		assertTrue(c.onFileReceived(name, b, FileUtil.writeBytesToJson(name, b)));
		String types = "";
		for (ZBLMsg m : msgs)
			types += m.contentType.name().replace("CONTENT_", "") + " ";
		return types;
	}

	private JSONObject obj(int i) throws Exception {
		return new JSONObject(msgs.get(i).jsonMsg);
	}

	private JSONArray arr(int i) throws Exception {
		return new JSONArray(msgs.get(i).jsonMsg);
	}

	private JSONArray rows(int i) throws Exception {
		assertEquals("P2", obj(i).get("baseInfoId"));
		return obj(i).getJSONArray("data");
	}

	@Test
	public void buildsMessagesOfEachFile() throws Exception {
		ZBLDeviceType type = new ZBLDeviceType();
		type.setDataJson(TestFiles.bjdJson());
		ZBLDeviceConnector c = new ZBLDeviceConnector(RuntimeEnvironment.getApplication(), type, new ZBLRecvDevMsgListener() {
			public void onFileJson(ZBLMsg msg) {
				msgs.add(msg);
			}

			public void onError(String msg) {
				fail(msg);
			}
		});
		c.startTask();
		assertEquals("LOWSTRAIN LOWSTRAIN_DATA LOWSTRAIN_DATA LOWSTRAIN_END ", receive(c, "1.zit", TestFiles.zitJson().getBytes()));
		assertEquals("P1", obj(0).get("BaseInfoId"));
		assertEquals("SN1", obj(0).get("SerialNo"));
		assertEquals("SN1", obj(3).get("serialNo"));
		assertEquals("2021-05-06 10:20:30", obj(0).get("StartTime"));
		assertEquals("2.0,3.0", obj(2).get("WaveData"));
		assertEquals("P1", obj(3).get("pileId"));

		assertEquals("SONICWAVE SONICWAVE_DATA SONICWAVE_FACE SONICWAVE_END ", receive(c, "1.zpw", TestFiles.zpwJson().getBytes()));
		assertEquals("P1", obj(0).get("BaseInfoId"));
		assertEquals(1.5, arr(1).getJSONObject(0).getDouble("Depth"), 1e-6);
		assertEquals(2.0, arr(1).getJSONObject(1).getDouble("Depth"), 1e-6);
		assertEquals(3.9, arr(1).getJSONObject(1).getDouble("MinV"), 1e-6);
		assertEquals(70, arr(1).getJSONObject(1).getDouble("MinA"), 1e-6);
		assertEquals(5, arr(2).length());
		assertEquals("P1_1", arr(2).getJSONObject(4).get("SectionId"));
		assertEquals("SN1", obj(3).get("serialNo"));

		assertEquals("HT HT_DATA HT_AREA_DATA HT_END ", receive(c, "A12345.ht", TestFiles.htFile()));
		assertEquals("P2", obj(0).get("BaseInfoId"));
		assertEquals("SN1", obj(0).get("SerialNo"));
		assertEquals("SIDE", obj(0).get("PouringSide"));
		assertEquals(30.5, obj(1).getDouble("CalcStrength"), 1e-6);
		assertEquals("3.0,2.5,2.0", rows(2).getJSONObject(0).get("CarbonizeLens"));
		assertEquals("P2", obj(3).get("pileId"));
		assertEquals("SN1", obj(3).get("serialNo"));

		assertEquals("REBAR_STRAIN REBAR_DATA REBAR_END ", receive(c, "A12345.r65", TestFiles.rebarFile('5')));
		assertEquals("P2", obj(0).get("BaseInfoId"));
		assertEquals(100, rows(1).getJSONObject(0).getInt("Dist"));
		assertEquals(300, rows(1).getJSONObject(1).getInt("Dist"));
		assertEquals("P2", obj(2).get("pileId"));
	}
}
