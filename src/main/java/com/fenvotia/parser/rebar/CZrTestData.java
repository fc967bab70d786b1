/*
 * One rebar test point, read from a fixed binary record.
 */
package com.fenvotia.parser.rebar;

import com.fenvotia.parser.utils.BaseParserUtil;

import java.io.DataInputStream;

/**
 * 一个测点（钢筋）
 */
public class CZrTestData extends BaseParserUtil {
	public short nPointID;
	/** 保护层厚度 */
	public short nDepth;
	/** 测点位置 */
	public int nDist;
	public short nDiameter;
	public short nDev;
	public byte eNormFlag;
	public short nBarDist;

	/**
	 * Reads the 15-byte record in a fixed order, high byte first (2+2+4+2+2+1+2 bytes); changing
	 * the order or any field width shifts every later field and every later record.
	 */
	public void Read(DataInputStream file) throws Exception {
		this.nPointID = getShort(file);
		this.nDepth = getShort(file);
		this.nDist = file.readInt();
		this.nDiameter = getShort(file);
		this.nDev = getShort(file);
		this.eNormFlag = getByte(file);
		this.nBarDist = getShort(file);
	}
}
