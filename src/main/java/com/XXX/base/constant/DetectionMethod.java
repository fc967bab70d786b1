package com.XXX.base.constant;

/**
 * 检测方法
 * The methods of the instruments that this app reads; only name() is used.
 */
public enum DetectionMethod {
    LOW_STRAIN, SONIC_WAVE, REBOUND, REBAR_SCAN, STATIC_LOAD
}
