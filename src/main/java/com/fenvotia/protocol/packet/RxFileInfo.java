/*
 * Plain fields with no parsing or checks here. Each xxxLen field sits beside the string of the
 * same name, so whoever fills them must keep each pair consistent.
 */
package com.fenvotia.protocol.packet;

/**
 * 启动会话帧里的文件参数
 */
public class RxFileInfo {
    public String md5;
    public byte sidLen;
    public String sid;
    public byte fileType;
    public byte transportMode;
    public byte dataBlockSize;
    public short dataBlockNum;
    public byte testType;
    public byte testMethod;
    public byte planNoLen;
    public String planNo;
    public byte pileNoLen;
    public String pileNo;
    public int fileLen;
    public byte fileNameLen;
    public String fileName;
    public String gpsTime;
    public double gpsLongitude;
    public double gpsLatitude;
    public byte instridLen;
    public String instrid;
    public short additionalInfoLen;
    public String additionalInfo;
}
