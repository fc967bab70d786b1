/*
 * Splits a flat int array into a small-range table (4 header values plus 120 samples) and a
 * big-range table (4 header values plus 200 samples), reading 328 values in order. Thickness
 * values are narrowed to byte and signal values to short, so 40000 wraps to -25536. A shorter
 * array throws ArrayIndexOutOfBoundsException.
 */
package com.fenvotia.parser.rebar;

public class tThickTab {

	public static class SmallRangeTab {
		public byte u8MinThick;
		public byte u8MaxThick;
		public short u16MinSig;
		public short u16MaxSig;
		public short[] u16Sig = new short[tThickTab.SMALL_RANGE_THICK_TAB_SIGNAL_POINT_NUM];
	}

	public static class BigRangeTab {
		public byte u8MinThick;
		public byte u8MaxThick;
		public short u16MinSig;
		public short u16MaxSig;
		public short[] u16Sig = new short[tThickTab.BIG_RANGE_THICK_TAB_SIGNAL_POINT_NUM];
	}

	/**
	 * These counts size the sample arrays and set how many values the constructor consumes.
	 */
	public static int SMALL_RANGE_THICK_TAB_SIGNAL_POINT_NUM = 120;
	public static int BIG_RANGE_THICK_TAB_SIGNAL_POINT_NUM = 200;

	public SmallRangeTab sSmall = null;
	public BigRangeTab sBig = null;


	public tThickTab(int[] cValue) {
		SmallRangeTab sSmall = new SmallRangeTab();
		int i, offset = 0;
		sSmall.u8MinThick = (byte) cValue[offset++];
		sSmall.u8MaxThick = (byte) cValue[offset++];
		sSmall.u16MinSig = (short) cValue[offset++];
		sSmall.u16MaxSig = (short) cValue[offset++];
		for (i = 0; i < SMALL_RANGE_THICK_TAB_SIGNAL_POINT_NUM; i++) {
			sSmall.u16Sig[i] = (short) cValue[offset++];
		}

		this.sSmall = sSmall;

		BigRangeTab sBig = new BigRangeTab();

		// The big-range table starts at offset 124, right after the small table.
		sBig.u8MinThick = (byte) cValue[offset++];
		sBig.u8MaxThick = (byte) cValue[offset++];
		sBig.u16MinSig = (short) cValue[offset++];
		sBig.u16MaxSig = (short) cValue[offset++];
		for (i = 0; i < BIG_RANGE_THICK_TAB_SIGNAL_POINT_NUM; i++) {
			
			sBig.u16Sig[i] = (short) cValue[offset++];
		}

		this.sBig = sBig;
	}
}
