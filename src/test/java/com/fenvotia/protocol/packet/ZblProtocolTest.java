/*
 * Checks ZblProtocol's writer, stream reader and parser against one fixed frame: a frame written
 * after six stray bytes is read back whole and parsed, then single-byte changes must each be
 * refused.
 */
package com.fenvotia.protocol.packet;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ZblProtocolTest {
	/** Frame layout and checksum; a bad checksum or end byte is not acked; malformed frames give null. */
	@Test
	public void frameRules() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write("CDATCN".getBytes());
		ZblProtocol.SendFrame(o, new SendContent((byte) 0, (byte) 0xFE, new byte[]{0x23, 5, -7}));
		// The reader is given the stray prefix too, so it must find the frame start itself; f
		// keeps only the frame bytes.
		byte[] in = o.toByteArray(), f = Arrays.copyOfRange(in, 6, in.length);
		assertArrayEquals(new byte[]{0x48, 5, 0, 0, -2, 0x23, 5, -7, 0x1F, 0x54}, f);
		RxResult r = ZblProtocol.rxDataAnalysis(new ByteArrayInputStream(in), new byte[1]);
		assertTrue(r.getAck());
		assertArrayEquals(f, r.getBuffer());
		Frame fr = ZblProtocol.convertBytesToFrame(f);
		assertEquals(-2, fr.appLayer.functionCode);
		assertArrayEquals(new byte[]{0x23, 5, -7}, fr.appLayer.buffer);
		// Bytes 8 and 9 are the checksum and the end byte.
		for (int i : new int[]{8, 9}) {
			byte[] b = f.clone();
			b[i]++;
			assertFalse(ZblProtocol.rxDataAnalysis(new ByteArrayInputStream(b), new byte[1]).getAck());
			assertNull(ZblProtocol.convertBytesToFrame(b));
		}
		f[1] = 4;
		assertNull(ZblProtocol.convertBytesToFrame(f));
		assertNull(ZblProtocol.convertBytesToFrame(new byte[]{0x48, 2, 0, 0, 1, 1, 0x54}));
	}
}
