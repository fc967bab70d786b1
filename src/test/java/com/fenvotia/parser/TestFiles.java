package com.fenvotia.parser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Test files as the receivers save them; the known values are noted beside them. */
public final class TestFiles {
	/** BT101 frame: 0xFA, command, 3 length bytes, name "A12345", type codes, body, 0xFE 0xFE. */
	private static byte[] frame(byte[] f, int c1, int c2) {
		int n = f.length;
		byte[] h = {(byte) 0xFA, 1, (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0x10, 1, 2, 3, 4, 5, (byte) c1, (byte) c2};
		System.arraycopy(h, 0, f, 0, 13);
		f[n - 1] = f[n - 2] = (byte) 0xFE;
		return f;
	}

	/** No "B1", 2021-12-06 10:20:30, SIDE, 30°, pumped, 30.5, areas 20..35 / 40..55, carbonation 3,2.5,2 / 1,1,1. */
	public static byte[] htFile() {
		byte[] f = new byte[364];
		Arrays.fill(f, 22, 32, (byte) 0xFF);
		byte[] b = {0x11, 1};
		System.arraycopy(b, 0, f, 22, 2);
		b = new byte[]{7, (byte) 0xE5, 12, 6, 10, 20, 30, 0, 16, 1, 3, 1};
		System.arraycopy(b, 0, f, 32, 12);
		f[81] = 2;
		f[88] = 1;
		f[89] = 0x31;
		int[] signs = {300, 250, 200, 100, 100, 100};
		for (int i = 0; i < 6; i++) {
			f[90 + 2 * i] = (byte) (signs[i] >> 8);
			f[91 + 2 * i] = (byte) signs[i];
		}
		for (int i = 0; i < 32; i++)
			f[330 + i] = (byte) (20 + i + (i / 16) * 4);
		return frame(f, 0x28, 0);
	}

	/** Component "B1", one line "L1" with points at 300 and 100 (depth 30, 10; diameter 12) and one signal 7; versionCode - '2' is the line version. */
	public static byte[] rebarFile(char versionCode) {
		int v = versionCode - '2';
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		try {
			o.write(new byte[13]);
			o.write(Arrays.copyOf("B1".getBytes(), 16));
			o.writeShort(1);
			o.write(Arrays.copyOf("L1".getBytes(), 8));
			o.writeInt(2);
			if (v > 0)
				o.writeShort(1);
			if (v >= 4)
				o.writeInt(0);
			for (int d : new int[]{300, 100}) {
				o.writeInt(d / 10);
				o.writeInt(d);
				o.writeInt(12 << 16);
				o.writeByte(0);
				o.writeShort(0);
			}
			if (v > 0)
				o.writeShort(7);
			o.writeShort(0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return frame(bo.toByteArray(), 0x27, versionCode - '0');
	}

	private static String q(String s) {
		return s.replace('\'', '"');
	}

	public static String zitJson() {
		return q("{'PileNo':'A1','TestDate':'2021/5/6 10:20:30','BlowTimes':2,'FilterType':'Low Pass','LowPassF':2000,'SensorType':'Speed',"
				+ "'BlowData':[{'postdata':{'data':[0.5,1.5]}},{'postdata':{'data':[2,3]}}]}");
	}

	/** Pile "A 1"; section 0: 2 points, section 1: 3 points (depths from 1 by 0.5). */
	public static String zpwJson() {
		return q("{'Pile':'A 1','SerialNo':'S9','DetectingDate':'2021-05-06 10:20:30','Sections':2,'Result_Sections_Data':["
				+ "{'SectionName':'1-2','Interval':0.5,'InitialDepth':1,'data':[{'P':1,'V':4.1},{'P':2,'V':4.3}]},"
				+ "{'SectionName':'1-3','Interval':0.5,'InitialDepth':1,'data':[{'P':1,'V':3.9},{'P':2,'V':4},{'P':3,'V':4.2}]}],"
				+ "'Test_Sections_Data':[{'SamplingLength':512,'UltraData':[{'A':100},{'A':90}]},{'UltraData':[{'A':80},{'A':95},{'A':70}]}]}");
	}

	/** Pile "A1" is P1, "B1" is P2. */
	public static String bjdJson() {
		return q("{'baseInfoId':'BI1','SerialNo':'SN1','pileList':[{'pileId':'P1','pileNo':'A1'},{'pileId':'P2','pileNo':'B1'}]}");
	}
}
