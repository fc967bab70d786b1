package com.XXX.data.model.steel;

/**
 * 钢筋扫描类型
 * The constants are a plain choice of the usual rebar scan modes; nothing reads them by code.
 */
public enum ScanMode {
    QUICK, GRID, SECTION
}
