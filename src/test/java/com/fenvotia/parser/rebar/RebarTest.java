package com.fenvotia.parser.rebar;

import static org.junit.Assert.*;

import com.fenvotia.parser.TestFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class RebarTest {
	private CZrFile load(String ext, byte[] b) throws Exception {
		File f = File.createTempFile("tst", "." + ext);
		Files.write(f.toPath(), b);
		CZrFile z = new Rebar().loadFile(f.getPath());
		f.delete();
		return z;
	}

	@Test
	public void loadFileAndMain() throws Exception {
		String[] exts = {"801", "650", "r80", "R65", "r66"};
		for (int i = 0; i < 5; i++) {
			CZrFile z = load(exts[i], TestFiles.rebarFile((char) ('2' + i)));
			CZrLineData l = z.arrLineData.get(0);
			assertEquals("B1", z.strName);
			assertEquals("L1", l.cLineID);
			assertEquals(300, l.arrTestData.get(0).nDist);
			assertEquals(10, l.arrTestData.get(1).nDepth);
			assertEquals(i > 0 ? 7 : 0, i > 0 ? l.arrSignalData.get(0).nSignal : l.arrSignalData.size());
		}
		byte[] t = ("0123456789abcB1\n1\nL1,0,1,1,0,0,0\n0,30,300,12,0,0,0\n7\n\u00fe\u00fe").getBytes("ISO-8859-1");
		CZrFile z = load("txt", t);
		assertEquals(12, z.arrLineData.get(0).arrTestData.get(0).nDiameter);
		assertEquals(7, z.arrLineData.get(0).arrSignalData.get(0).nSignal);
		assertTrue(load("zrw", t).arrLineData.isEmpty());
		assertEquals("", load("xyz", t).strName);

		File f = new File("F:\\工作文档\\项目\\检测管理系统\\数据\\钢筋\\2.r66");
		FileOutputStream o = new FileOutputStream(f);
		o.write(TestFiles.rebarFile('6'));
		o.close();
		PrintStream err = System.err;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bo, true));
		try {
			Rebar.main(null);
		} finally {
			System.setErr(err);
			f.delete();
		}
		assertEquals("", bo.toString());
	}

	@Test
	public void sortsPointsAndSplitsThickTab() {
		CZrLineData l = new CZrLineData();
		for (int d : new int[]{30, 10, 20}) {
			CZrTestData p = new CZrTestData();
			p.nDist = d;
			p.nDepth = (short) (d + 1);
			l.arrTestData.add(p);
		}
		l.nPointNum = 3;
		l.MinToMaxTestData();
		for (int i = 0; i < 3; i++) {
			assertEquals(10 * (i + 1), l.arrTestData.get(i).nDist);
			assertEquals(10 * (i + 1) + 1, l.arrTestData.get(i).nDepth);
			assertEquals(i, l.arrTestData.get(i).nPointID);
		}
		int[] v = new int[328];
		for (int i = 0; i < 328; i++)
			v[i] = i;
		tThickTab tab = new tThickTab(v);
		assertEquals(3, tab.sSmall.u16MaxSig);
		assertEquals(123, tab.sSmall.u16Sig[119]);
		assertEquals(124, tab.sBig.u8MinThick);
		assertEquals(327, tab.sBig.u16Sig[199]);
	}
}
