/*
 * Turns a parsed CZrFile into the simpler component, line and point lists that RebarDataParser
 * writes as JSON; only the fields those messages use are copied.
 */
package com.fenvotia.parser.rebar.parse;

import com.fenvotia.model.DataJson;
import com.fenvotia.parser.rebar.CZrFile;
import com.fenvotia.parser.rebar.CZrLineData;
import com.fenvotia.parser.rebar.CZrTestData;

import java.util.ArrayList;
import java.util.List;

/**
 * 钢筋构件：由 CZrFile 生成，各测线的测点按位置从小到大排列（CZrLineData.MinToMaxTestData）
 */
public class SteelEle extends DataJson {
	public String name;
	public List<Line> lines = new ArrayList<>();

	/** 一条测线 */
	public static class Line {
		public String lineId;
		public int direction;
		public List<Point> points = new ArrayList<>();
	}

	/** 一个测点 */
	public static class Point {
		public int dist;
		public int depth;
		public int diameter;
	}

	public SteelEle(CZrFile file) {
		this.name = file.strName;
		for (CZrLineData lineData : file.arrLineData) {
			// Called on the source line before its points are copied, so the copied order is the
			// one MinToMaxTestData leaves in arrTestData.
			lineData.MinToMaxTestData();
			Line line = new Line();
			line.lineId = lineData.cLineID;
			line.direction = lineData.eScanDirection;
			for (CZrTestData testData : lineData.arrTestData) {
				Point point = new Point();
				// Only position, depth and diameter are kept. Short values widen to int with their
				// sign, so a negative reading stays negative.
				point.dist = testData.nDist;
				point.depth = testData.nDepth;
				point.diameter = testData.nDiameter;
				line.points.add(point);
			}
			lines.add(line);
		}
	}
}
