/*
 * Reads one scan-line record: header fields, then nPointNum test-point records and, for versions
 * above 0, nSignalNum signal records, each in stream order. The layout depends on eVersion, which
 * must be set before Read because it defaults to 0. MinToMaxTestData then sorts the points by
 * nDist and renumbers them.
 */
package com.fenvotia.parser.rebar;

import com.fenvotia.parser.utils.BaseParserUtil;

import java.io.DataInputStream;
import java.util.ArrayList;

public class CZrLineData extends BaseParserUtil {
	public String cLineID = "";
	public byte eScanDirection = 0;
	public int nPointNum;
	public int nSignalNum;
	public byte cScanModuleNo;
	public byte cScanTimesNo;
	public byte eDigraphFlag = 0;
	public ArrayList<CZrTestData> arrTestData = new ArrayList<>();
	public ArrayList<CZrSignalData> arrSignalData = new ArrayList<>();
	/**
	 * Controls which header fields Read expects: above 0 adds a signal count, and 4 or more adds
	 * module, times and digraph fields.
	 */
	public byte eVersion = 0;

	public CZrLineData() {
	}

	public void Read(DataInputStream file) throws Exception {
		this.cLineID = getString(file, 8, 1);
		this.eScanDirection = (byte) getShort(file);
		this.nPointNum = getShort(file);
		// A negative count is clamped to 0, so no point records are read.
		if ((short) this.nPointNum < 0)
			this.nPointNum = 0;

		if (this.eVersion > 0) {
			this.nSignalNum = getShort(file);
			if (this.nSignalNum < 0)
				this.nSignalNum = 0;
		}

		if (this.eVersion >= 4) {
			this.cScanModuleNo = getByte(file);
			this.cScanTimesNo = getByte(file);
			this.eDigraphFlag = (byte) getShort(file);
		}

		// Cleared so that a second Read replaces the points rather than appending to them.
		arrTestData.clear();

		for (int i = 0; i < nPointNum; i++) {
			CZrTestData zrTestData = new CZrTestData();
			arrTestData.add(zrTestData);
		}

		// Point records follow the header directly and are read in list order.
		for (int i = 0; i < nPointNum; i++) {
			arrTestData.get(i).Read(file);
		}

		if ((this.eVersion > 0) && this.nSignalNum > 0) {
			arrSignalData.clear();
			for (int i = 0; i < nSignalNum; i++) {
				CZrSignalData zrSignalData = new CZrSignalData();
				arrSignalData.add(zrSignalData);
			}

			for (int i = 0; i < nSignalNum; i++) {
				// The line's version is passed on to each signal record's reader.
				arrSignalData.get(i).Read(file, this.eVersion);
			}
		}
	}

	/**
	 * Exchange sort by ascending nDist that swaps the seven listed field values rather than list
	 * entries. For distances 30, 10, 20 the passes give 10, 30, 20 and then 10, 20, 30.
	 */
	public void MinToMaxTestData() {
		int i, j;
		short nPointID;
		short nDepth;
		int nDist;
		short nDiameter;
		short nDev;
		byte eNormFlag;
		short nBarDist;
		for (i = 0; i < this.nPointNum; i++) {
			CZrTestData dtCur = arrTestData.get(i);
			for (j = i; j < this.nPointNum; j++) {
				CZrTestData dtNext = arrTestData.get(j);
				if (dtCur.nDist > dtNext.nDist) {
					nPointID = dtCur.nPointID;
					nDepth = dtCur.nDepth;
					nDist = dtCur.nDist;
					nDiameter = dtCur.nDiameter;
					nDev = dtCur.nDev;
					eNormFlag = dtCur.eNormFlag;
					nBarDist = dtCur.nBarDist;

					dtCur.nPointID = dtNext.nPointID;
					dtCur.nDepth = dtNext.nDepth;
					dtCur.nDist = dtNext.nDist;
					dtCur.nDiameter = dtNext.nDiameter;
					dtCur.nDev = dtNext.nDev;
					dtCur.eNormFlag = dtNext.eNormFlag;
					dtCur.nBarDist = dtNext.nBarDist;

					dtNext.nPointID = nPointID;
					dtNext.nDepth = nDepth;
					dtNext.nDist = nDist;
					dtNext.nDiameter = nDiameter;
					dtNext.nDev = nDev;
					dtNext.eNormFlag = eNormFlag;
					dtNext.nBarDist = nBarDist;
				}
			}
		}

		// Point IDs are renumbered 0 to n-1 so that each ID matches its sorted position.
		for (i = 0; i < this.nPointNum; i++) {
			CZrTestData dtPt = arrTestData.get(i);
			dtPt.nPointID = (short) i;
		}
	}
}
