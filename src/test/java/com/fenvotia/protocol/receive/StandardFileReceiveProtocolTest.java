/*
 * Drives StandardFileReceiveProtocol with the simulated instrument over Rec's pipes and checks
 * both its reply frames and the events Rec records. One test walks a session in order: login and
 * heartbeat, the SID and test code queries, a whole file transfer, then a second session with a
 * bad block, a missing-block query and a refused stop, and last four static-load frames. Each
 * request returns every frame read up to the matching reply, so assertions read fixed offsets in
 * the last one.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.parser.TestFiles;
import com.fenvotia.protocol.instrument.ZblInstrument;
import com.fenvotia.protocol.staticload.StaticLoad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StandardFileReceiveProtocolTest {
	private static byte[] last(List<byte[]> replies) {
		return replies.get(replies.size() - 1);
	}

	/** The result byte, last of the reply's application data. */
	private static int result(List<byte[]> replies) {
		byte[] f = last(replies);
		return f[f.length - 3];
	}

	/** Login, heartbeat (one reply each), SID, test code, a file in blocks; md5, missing-block and length checks; static-load frames with no session held. */
	@Test(timeout = 10000)
	public void standardProtocol() throws Exception {
		Rec r = new Rec();
		r.run(new StandardFileReceiveProtocol(r.appIn, r.appOut, r, r, r, "PLAN7", true));
		ZblInstrument d = r.dev;
		// Byte 3 of the login reply must have bit 0x02 set, the control bit that the instrument's
		// own frames leave clear.
		assertEquals(2, last(d.request(1, new byte[]{1}))[3] & 2);
		assertEquals("login", r.next());
		// The heartbeat gets exactly one frame back, its own reply.
		assertEquals(1, d.request(1, new byte[]{0}).size());
		assertEquals("beat", r.next());
		assertEquals(32, last(d.request(0xFE, new byte[]{0}))[6]);
		byte[] code = last(d.request(0xFE, new byte[]{1}));
		// The "PLAN7" given to the constructor comes back as a length byte at offset 6 followed by
		// the text.
		assertEquals("PLAN7", new String(code, 7, code[6]));

		byte[] f = TestFiles.zpwJson().getBytes();
		List<byte[]> replies = d.sendStandard("a.zpw", f, 200);
		// sendStandard starts with its own login, so a second "login" event comes before the file.
		assertEquals("login", r.next());
		assertEquals("file a.zpw", r.next());
		assertArrayEquals(f, r.file);
		assertEquals(0, result(replies));

		String md5 = ZblInstrument.md5(f);
		// Announces three blocks of 200 bytes; only block 0 is sent whole.
		d.request(0xFE, ZblInstrument.startSession(md5, "b.zpw", f.length, 200, 3));
		d.request(0xFE, ZblInstrument.block(md5, 0, Arrays.copyOf(f, 200)));
		// Block 1 carries the md5 of an empty array instead of the session's, so it is refused
		// with result 1.
		assertEquals(1, result(d.request(0xFE, ZblInstrument.block(ZblInstrument.md5(new byte[0]), 1, f))));
		assertEquals("error", r.next());
		byte[] missing = last(d.request(0xFE, ZblInstrument.withMd5(0x24, md5)));
		// Read as 16-bit little-endian: a count of 2, then blocks 1 and 2, the refused block and
		// the one never sent.
		assertArrayEquals(new byte[]{2, 0, 1, 0, 2, 0}, Arrays.copyOfRange(missing, 11, 17));
		assertEquals(1, result(d.request(0xFE, ZblInstrument.withMd5(0x25, md5))));
		assertEquals("error", r.next());
		for (int c = 0xB0; c <= 0xB3; c++) {
			// Padded to 140 bytes, with a length byte of 3 and "ZBL" at offset 65; each reply
			// echoes the md5 as 32 characters from offset 6.
			byte[] s = Arrays.copyOf(ZblInstrument.withMd5(c, md5), 140);
			System.arraycopy(new byte[]{3, 'Z', 'B', 'L'}, 0, s, 65, 4);
			assertEquals(md5, new String(last(d.request(0xFE, s)), 6, 32));
		}
		for (String s : new String[]{"StaticLoad", "StaticLoadTest", "StaticLoadLog", "StaticLoadEnd"})
			assertEquals(s, r.next());
		assertEquals("ZBL", ((StaticLoad) r.data.get(0)).vendorId);
	}
}
