/*
 * Connects a ZblInstrument to a receive protocol under test through two pipe pairs: what the
 * protocol writes to appOut reaches the instrument through devIn, and what the instrument writes
 * arrives at appIn. Each receiver callback becomes a short string in the ev queue, so a test can
 * check events in the order they came by calling next(). Received file bytes, json and data
 * objects are kept in fields for later assertions. run starts the thread that reads appIn for the
 * protocol.
 */
package com.fenvotia.protocol.receive;

import com.fenvotia.model.DataJson;
import com.fenvotia.protocol.device.OnDeviceConnectStatusListener;
import com.fenvotia.protocol.instrument.ZblInstrument;
import com.fenvotia.protocol.staticload.Data;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An app/instrument pipe pair, and a listener that records what the receivers report. */
class Rec implements OnFileReceiveListener, OnDataReceiveListener, OnDeviceConnectStatusListener {
	final PipedInputStream appIn = new PipedInputStream(), devIn = new PipedInputStream();
	final PipedOutputStream appOut;
	final ZblInstrument dev;
	final LinkedBlockingQueue<String> ev = new LinkedBlockingQueue<>();
	/**
	 * A Vector, so adds from the protocol's thread and reads from the test thread are
	 * synchronized.
	 */
	final List<Data> data = new Vector<>();
	byte[] file;
	DataJson json;

	Rec() throws IOException {
		appOut = new PipedOutputStream(devIn);
		// The instrument's output is piped into appIn, which the protocol reads.
		dev = new ZblInstrument(devIn, new PipedOutputStream(appIn));
	}

	/** Runs the protocol as the manager does, on its own thread. */
	void run(BaseFileReceiveProtocol p) {
		// Calls onAvailable until it throws an IOException, which ends the thread quietly, for
		// example when a pipe breaks.
		Thread t = new Thread(() -> {
			try {
				while (true) p.onAvailable();
			} catch (IOException e) {
			}
		});
		// A daemon thread, so the endless loop never keeps the JVM alive after the test.
		t.setDaemon(true);
		t.start();
	}

	String next() throws InterruptedException {
		// Returns null after five seconds with no event, so an assertEquals fails rather than
		// hangs within the test's ten-second timeout.
		return ev.poll(5, TimeUnit.SECONDS);
	}

	public boolean onFileReceived(String n, byte[] b, DataJson j) {
		file = b;
		json = j;
		ev.add("file " + n);
		return true;
	}

	public void onFileReceiveError(String n, String m) {
		ev.add("error");
	}

	public void onFileReceiveStart(String n, Integer s) {
	}

	public void onFileReceiving(String n, Integer t, Integer c) {
	}

	public void onDataReceived(Data d) {
		data.add(d);
		// The simple class name lets tests compare event names such as "StaticLoad".
		ev.add(d.getClass().getSimpleName());
	}

	public void onLogin() {
		ev.add("login");
	}

	public void onHeartBeat() {
		ev.add("beat");
	}

	public void onConnectException(String m) {
	}

	public void onConnect(boolean c) {
	}

	public void onReConnectSuc() {
	}
}
