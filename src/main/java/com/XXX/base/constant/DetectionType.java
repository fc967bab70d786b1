package com.XXX.base.constant;

/**
 * 检测类型
 * The constants are a plain choice of what this app's instruments test: piles and concrete.
 */
public enum DetectionType {
    PILE, CONCRETE
}
