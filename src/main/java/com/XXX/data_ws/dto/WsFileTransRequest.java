/*
 * Describes one frame of a file upload that is split into frames. It carries the file name,
 * detection method, total byte size, frame count, frame size, current frame index, host type and
 * id, a CRC text for the whole file, and the data's kind. Getters and setters do no validation, so
 * nothing here checks that the size, frame count and frame size agree. `toString` renders every
 * field as one flat JSON object through `DtoJsonConvert`.
 */
package com.XXX.data_ws.dto;

import com.XXX.base.constant.DetectionMethod;

public class WsFileTransRequest {

    /**
     * The kind of payload being sent. `toString` writes it as text through `String.valueOf`.
     */
    public static enum DataType{
        TESTDATA, ATTACHMENT_SITELAYOUT
    }
    /**
     * 文件名称
     */
    private String filename;
    /**
     * 检测方法
     */
    private DetectionMethod detectionMethod;
    /**
     * 文件大小（byte）
     */
    private int size;
    /**
     * 一个文件被分为的文件片数量
     */
    private int frameNum;
    /**
     * 文件片的大小
     */
    private int frameSize;
    /**
     * 当前传输的是第几个文件片
     */
    private int frameIndex;
    /**
     * 主机类型
     */
    private HostType hostType;
    /**
     * 主机标识ID
     */
    private Integer hostId;
    /**
     * crc code of the whole file
     */
    private String crcCode ;
    /**
     * data type
     */
    private DataType dataType ;

    @Override
    public String toString() {
        // A null hostId becomes a bare null, and a null filename, crcCode, detectionMethod,
        // hostType or dataType becomes the quoted text "null".
        DtoJsonConvert dto = new DtoJsonConvert();
        // The key order is fixed. The int fields go through the Integer overload and come out
        // unquoted, as in `"size":2048,"frameNum":2`. The enum fields are written as their
        // `toString` text in quotes.
        dto.addToJson("filename", filename)
                .addToJson("detectionMethod", String.valueOf(detectionMethod))
                .addToJson("size", size)
                .addToJson("frameNum", frameNum)
                .addToJson("frameSize", frameSize)
                .addToJson("frameIndex", frameIndex)
                .addToJson("hostType", String.valueOf(hostType))
                .addToJson("hostId", hostId)
                .addToJson("crcCode", crcCode)
                .addToJson("dataType" , String.valueOf(dataType));
        // This closes the object by replacing the trailing comma with `}`.
        return dto.toString();
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public DetectionMethod getDetectionMethod() {
        return detectionMethod;
    }

    public void setDetectionMethod(DetectionMethod detectionMethod) {
        this.detectionMethod = detectionMethod;
    }

    public int getSize() {
        return size;
    }

    /**
     * Because `size` is an int, it cannot exceed 2147483647 bytes.
     */
    public void setSize(int size) {
        this.size = size;
    }

    public int getFrameNum() {
        return frameNum;
    }

    public void setFrameNum(int frameNum) {
        this.frameNum = frameNum;
    }

    public HostType getHostType() {
        return hostType;
    }

    public void setHostType(HostType hostType) {
        this.hostType = hostType;
    }

    public Integer getHostId() {
        return hostId;
    }

    public void setHostId(Integer hostId) {
        this.hostId = hostId;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    /**
     * The index is stored as given; no range against `frameNum` is checked.
     */
    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public String getCrcCode() {
        return crcCode;
    }

    public void setCrcCode(String crcCode) {
        this.crcCode = crcCode;
    }


}
