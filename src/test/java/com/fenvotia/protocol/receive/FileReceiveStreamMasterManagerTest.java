/*
 * Runs FileReceiveStreamMasterManager end to end: start builds it on a Rec's app-side streams with
 * that Rec as listener, r.dev plays the instrument, and the Rec's events are checked. An answered
 * connect gives BT101 for type 20004 and BT201 for 60005; a first standard frame gives the
 * standard protocol.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.parser.TestFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileReceiveStreamMasterManagerTest {
	private FileReceiveStreamMasterManager start(Rec r, int deviceType) {
		FileReceiveStreamMasterManager m = FileReceiveStreamMasterManager.create("", deviceType, r.appIn, r.appOut, r);
		m.registryFileReceiveListener(r);
		m.startReceive();
		return m;
	}

	private void stop(FileReceiveStreamMasterManager m, Rec r) throws Exception {
		m.stopReceive();
		// After stopReceive the app side must have closed its end, so the device side reads end of
		// stream.
		assertEquals(-1, r.devIn.read());
	}

	/** BT101, BT201 (60005) or the standard protocol picked from the first answer; stopReceive ends it. */
	@Test(timeout = 20000)
	public void picksProtocolFromFirstAnswer() throws Exception {
		byte[] ht = TestFiles.htFile(), zit = TestFiles.zitJson().getBytes();
		Rec r = new Rec();
		FileReceiveStreamMasterManager m = start(r, 20004);
		r.dev.answerConnect();
		assertEquals("CDATOK", r.dev.sendBt101(ht));
		assertEquals("file A12345.ht", r.next());
		stop(m, r);

		m = start(r = new Rec(), 60005);
		r.dev.answerConnect();
		// At 200 data bytes per frame the file takes two frames, where bt201 needs four at 100, so
		// it is 301 to 400 bytes long.
		assertEquals(Arrays.asList("CDATOK", "CDATOK"), r.dev.sendBt201("A12345.ht", ht, 200));
		assertEquals("file A12345.ht", r.next());
		assertArrayEquals(ht, r.file);
		stop(m, r);

		m = start(r = new Rec(), 20004);
		r.dev.sendStandard("a.zit", zit, 64);
		assertEquals("login", r.next());
		assertEquals("file a.zit", r.next());
		assertArrayEquals(zit, r.file);
		stop(m, r);
	}

	/** A reconnect before the first answer carries the receiving over to the new streams. */
	@Test(timeout = 20000)
	public void reConnectBeforeFirstAnswer() throws Exception {
		Rec r = new Rec(), r2 = new Rec();
		FileReceiveStreamMasterManager m = start(r, 20004);
		m.reConnect(r2.appIn, r2.appOut);
		r2.dev.answerConnect();
		assertEquals("CDATOK", r2.dev.sendBt101(TestFiles.htFile()));
		assertEquals("file A12345.ht", r.next());
		stop(m, r2);
	}
}
