package com.fenvotia.protocol.receive;

import com.fenvotia.parser.TestFiles;
import com.fenvotia.parser.ht.HtComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BtFileReceiveProtocolTest {
	/** BT101: one frame, named from its codes, CDATOK; a bad end gives CDATER. */
	@Test(timeout = 10000)
	public void bt101() throws Exception {
		Rec r = new Rec();
		r.run(new Bt101FileReceiveProtocol(r.appIn, r.appOut, r, r));
		assertEquals("CDATOK", r.dev.sendBt101(TestFiles.rebarFile('6')));
		assertEquals("file A12345.r66", r.next());
		byte[] ht = TestFiles.htFile();
		assertEquals("CDATOK", r.dev.sendBt101(ht));
		assertEquals("file A12345.ht", r.next());
		assertArrayEquals(ht, r.file);
		ht[ht.length - 1] = 0;
		assertEquals("CDATER", r.dev.sendBt101(ht));
	}

	/** BT201: numbered frames assembled, CDATOK after each, the whole file parsed; a bad checksum gives CDATER. */
	@Test(timeout = 10000)
	public void bt201() throws Exception {
		Rec r = new Rec();
		r.run(new Bt201FileReceiveProtocol(r.appIn, r.appOut, r, r));
		byte[] ht = TestFiles.htFile();
		assertEquals(Collections.nCopies(4, "CDATOK"), r.dev.sendBt201("A12345.ht", ht, 100));
		assertEquals("file A12345.ht", r.next());
		assertArrayEquals(ht, r.file);
		assertEquals("A12345", ((HtComponent) r.json).getName());
		byte[] bad = new byte[27];
		bad[3] = 27;
		bad[25] = bad[26] = -2;
		assertEquals("CDATER", r.dev.sendBt101(bad));
	}
}
