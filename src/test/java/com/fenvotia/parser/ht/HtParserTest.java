package com.fenvotia.parser.ht;

import static org.junit.Assert.*;

import com.fenvotia.parser.TestFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class HtParserTest {
	@Test
	public void parseAndMain() throws Exception {
		// main reads this fixed name, relative to the working folder here
		File f = new File("C:\\Users\\tester\\Desktop\\ht\\48053_000263_22503.ht");
		Files.write(f.toPath(), TestFiles.htFile());
		PrintStream out = System.out;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			HtComponent c = new HtParser().parse(f);
			assertEquals("A12345", c.getName());
			assertEquals("B1", c.getNo());
			assertEquals("2021-12-06 10:20:30", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getDetectionDate()));
			assertEquals(HtComponent.PouringSide.SIDE, c.getPouringSide());
			assertEquals(30, (int) c.getDetectionAngle());
			assertTrue(c.getIsPump());
			assertEquals(30.5f, c.getCalcStrength(), 0);
			List<HtDetectionArea> areas = c.getDetail().getDetectionAreas();
			assertEquals(2, areas.size());
			assertEquals(Arrays.asList(3f, 2.5f, 2f), areas.get(0).getSrcCarbonizeLens());
			assertEquals(Arrays.asList(40, 55), Arrays.asList(areas.get(1).getReboundVals().get(0), areas.get(1).getReboundVals().get(15)));
			System.setOut(new PrintStream(bo, true));
			HtParser.main(null);
		} finally {
			System.setOut(out);
			f.delete();
		}
		assertTrue(bo.toString(), bo.toString().contains("name=A12345"));
	}

	@Test
	public void areaRangeAndErrors() throws Exception {
		File f = File.createTempFile("tst", ".ht");
		byte[] b = TestFiles.htFile();
		b[333] = 90;
		Files.write(f.toPath(), b);
		// a value out of 20..86 after index 0 keeps the raw area and stops reading areas
		List<HtDetectionArea> areas = new HtParser().parse(f).getDetail().getDetectionAreas();
		assertEquals(1, areas.size());
		assertEquals(90, (int) areas.get(0).getReboundVals().get(3));
		b[42] = 0x10;
		Files.write(f.toPath(), b);
		try {
			new HtParser().parse(f);
			fail();
		} catch (DataParseException e) {
			assertTrue(e.getMessage().startsWith("数据解析错误:"));
		} finally {
			f.delete();
		}
	}
}
