/*
 * Starts with an empty name and an empty line list, ready for CImport to fill.
 */
package com.fenvotia.parser.rebar;

import java.util.ArrayList;

/**
 * 一个构件：名称和各测线
 */
public class CZrFile {
	public String strName = "";
	public ArrayList<CZrLineData> arrLineData = new ArrayList<>();
}
