/*
 * One signal value of a rebar scan line.
 */
package com.fenvotia.parser.rebar;

import com.fenvotia.parser.utils.BaseParserUtil;

import java.io.DataInputStream;

/**
 * 一个信号值。已知各版本的信号记录相同（一个 short），所以 version 不改变读法。
 */
public class CZrSignalData extends BaseParserUtil {
	public short nSignal;

	/**
	 * version is ignored; each call consumes exactly two bytes, high byte first.
	 */
	public void Read(DataInputStream file, byte version) throws Exception {
		this.nSignal = getShort(file);
	}
}
