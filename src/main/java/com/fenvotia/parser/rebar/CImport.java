/*
 * Reading is driven by two public fields that must be set before the call: m_strFileName picks the
 * file and m_nDataFlag picks the body format. The result goes into m_pZrFile, which must already
 * exist. WriteZrwFile skips the frame header, then either hands the rest of the stream to the text
 * reader or reads the binary record itself. Lines are appended to whatever m_pZrFile already
 * holds, and any bytes after the last line are left unread.
 */
package com.fenvotia.parser.rebar;

import com.fenvotia.parser.utils.BaseParserUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 把钢筋文件读入 m_pZrFile。
 * 文件即 BT101 收到的整帧：13 字节头（起始、命令、3 字节长度、6 字节名称、2 字节类型码），正文，两个 0xFE。
 * 二进制正文（801、650、R80、R65、R66），高位在前：构件名 16 字节（GBK，0 补齐），测线数 short，
 * 然后每条测线按 CZrLineData.Read 读，版本由 m_nDataFlag 定：801 为 0，650 为 1，R80 为 2，R65 为 3，R66 为 4。
 * 测线：编号 8 字节，方向 short，点数 short，[版本>=1：信号数 short]，[版本>=4：模块号 byte，扫描次数 byte，图形标志 short]，
 * 各测点（点号 short，厚度 short，位置 int，直径 short，偏差 short，标志 byte，间距 short），各信号（short）。
 * TXT 正文是同样的记录写成文本（GBK），一行一组值，以逗号分隔：构件名；测线数；每条测线一行
 * "编号,方向,点数,信号数,模块号,扫描次数,图形标志"，其后每个测点一行（字段同上），每个信号一行。
 */
public class CImport extends BaseParserUtil {
	/** Rebar.getFlag 的序号对应的版本 */
	private static final byte[] VERSIONS = {0, 0, 1, 0, 2, 3, 4};

	/**
	 * An index into VERSIONS, so flag 5 reads lines as version 3. Flag 3 selects the text body
	 * instead. A flag outside 0 to 6 throws ArrayIndexOutOfBoundsException once the first line is
	 * read.
	 */
	public int m_nDataFlag;
	public String m_strFileName;
	public CZrFile m_pZrFile;

	public void WriteZrwFile() throws Exception {
		DataInputStream file = new DataInputStream(new FileInputStream(m_strFileName));
		try {
			// readFully consumes exactly the 13 header bytes, and throws EOFException on a shorter
			// file.
			file.readFully(new byte[13]);
			if (m_nDataFlag == 3) {
				// The text reader wraps the same stream, so it starts right after the header, and
				// finally still closes the file.
				readTxt(new BufferedReader(new InputStreamReader(file, "GBK")));
				return;
			}
			// Reads 16 bytes, decodes them as GBK and cuts them at the first zero byte.
			m_pZrFile.strName = getString(file, 16, 1);
			// The count is a signed short, so a value above 32767 reads as negative and the loop
			// reads no lines.
			int nLineNum = getShort(file);
			for (int i = 0; i < nLineNum; i++) {
				CZrLineData line = new CZrLineData();
				// Set before Read, so the line is parsed with this file's version.
				line.eVersion = VERSIONS[m_nDataFlag];
				line.Read(file);
				m_pZrFile.arrLineData.add(line);
			}
		} finally {
			file.close();
		}
	}

	private void readTxt(BufferedReader reader) throws Exception {
		// readLine returns null at the end of the stream, so a text body shorter than its counts
		// ends in NullPointerException.
		m_pZrFile.strName = reader.readLine().trim();
		int nLineNum = Integer.parseInt(reader.readLine().trim());
		for (int i = 0; i < nLineNum; i++) {
			// Each line header needs seven comma-separated values, each trimmed before parsing;
			// fewer values throw ArrayIndexOutOfBoundsException.
			String[] v = reader.readLine().split(",");
			CZrLineData line = new CZrLineData();
			// Text lines carry every optional field, so they get 4, the highest version in
			// VERSIONS.
			line.eVersion = 4;
			line.cLineID = v[0].trim();
			line.eScanDirection = Byte.parseByte(v[1].trim());
			// The point count and signal count read from this line decide how many of the
			// following lines are read as points and as signals.
			line.nPointNum = Integer.parseInt(v[2].trim());
			line.nSignalNum = Integer.parseInt(v[3].trim());
			line.cScanModuleNo = Byte.parseByte(v[4].trim());
			line.cScanTimesNo = Byte.parseByte(v[5].trim());
			line.eDigraphFlag = Byte.parseByte(v[6].trim());
			for (int j = 0; j < line.nPointNum; j++) {
				String[] p = reader.readLine().split(",");
				CZrTestData data = new CZrTestData();
				data.nPointID = Short.parseShort(p[0].trim());
				data.nDepth = Short.parseShort(p[1].trim());
				// The position is parsed as an int, matching the 4-byte binary field; the other
				// point values must fit in a short or a byte.
				data.nDist = Integer.parseInt(p[2].trim());
				data.nDiameter = Short.parseShort(p[3].trim());
				data.nDev = Short.parseShort(p[4].trim());
				data.eNormFlag = Byte.parseByte(p[5].trim());
				data.nBarDist = Short.parseShort(p[6].trim());
				line.arrTestData.add(data);
			}
			for (int j = 0; j < line.nSignalNum; j++) {
				CZrSignalData signal = new CZrSignalData();
				signal.nSignal = Short.parseShort(reader.readLine().trim());
				line.arrSignalData.add(signal);
			}
			m_pZrFile.arrLineData.add(line);
		}
	}
}
