package com.XXX.base.constant;

/**
 * 公司类型
 * The constants are a plain choice of the parties of an inspection; nothing reads them by code.
 */
public enum CompanyType {
    DETECTION, CONSTRUCTION, SUPERVISION, DESIGN
}
