/*
 * Describes a firmware image for an over-the-air update. It holds the identifying strings, image
 * size and CRC, a customer code, the raw image bytes and where the image came from (otaName,
 * ossUrl, hwInfo). getPackageDataFrame slices the raw bytes into frames, getPackageKey joins model
 * and versions into one identifier, and toByteArray packs the header fields into a fixed 24-byte
 * block. setData must be called before any frame is sliced.
 */
package com.jalnefen.blelock.bean;

import com.jalnefen.base_util.utils.Constants;

import java.nio.ByteBuffer;

public class OTAData {
    // 设备型号
    private String lockModel;
    // 硬件版本
    private String hardwareVersion;
    // 固件版本
    private String softwareVersion;
    // 固件镜像总长度，单位：字节
    private int imageSize;
    // 固件镜像校验
    private int imageCrc;
    /**
     * Only its low 16 bits are kept when packed by toByteArray.
     */
    private int customerCode;

    //数据
    private byte[] data;

    /**
     * Returns a new array of exactly realLen bytes taken from data at realAddress via
     * Constants.copyByteArray; data must already be set.
     */
    public byte[] getPackageDataFrame(int realAddress, int realLen) {
        byte[] dat = new byte[realLen];
        Constants.copyByteArray(data, realAddress, dat, 0, realLen);
        return dat;
    }

    public String getLockModel() {
        return lockModel;
    }

    public void setLockModel(String lockModel) {
        this.lockModel = lockModel;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getImageSize() {
        return imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public int getImageCrc() {
        return imageCrc;
    }

    public void setImageCrc(int imageCrc) {
        this.imageCrc = imageCrc;
    }

    public int getCustomerCode() {
        return customerCode;
    }

    public void setCustomerCode(int customerCode) {
        this.customerCode = customerCode;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getHwInfo() {
        return hwInfo;
    }

    public void setHwInfo(String hwInfo) {
        this.hwInfo = hwInfo;
    }

    private String hwInfo;

    /**
     * Joins the three strings with underscores. For example, lockModel L1, hardwareVersion H2 and
     * softwareVersion S3 give L1_H2_S3, and a null part appears as the text null.
     */
    public String getPackageKey() {
        return getLockModel() + "_" + getHardwareVersion() + "_"
                + getSoftwareVersion();
    }

    private String otaName;

    public String getOtaName() {
        return otaName;
    }

    public void setOtaName(String otaName) {
        this.otaName = otaName;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    private String ossUrl;

    @Override
    public String toString() {
        // The label reads PackageData. It shows only the header fields, not the image bytes, names
        // or URL.
        return "PackageData [lockModel=" + lockModel + ", hwVersion=" + hardwareVersion
                + ", fwVersion=" + softwareVersion + ", imageSize=" + imageSize + ", imageCRC="
                + imageCrc + ", customerCode=" + customerCode + "]";
    }

    /**
     * Writes the three strings' bytes in the platform default charset, then a 4-byte big-endian
     * imageSize, then two shorts. The strings must total at most 16 bytes: for example, 8+4+4
     * fills all 24 exactly, more throws BufferOverflowException, and fewer shifts the numbers
     * earlier and leaves trailing zero bytes. A null string throws NullPointerException.
     */
    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(24);
        buffer.put(lockModel.getBytes());
        buffer.put(hardwareVersion.getBytes());
        buffer.put(softwareVersion.getBytes());
        buffer.putInt(imageSize);
        // The cast keeps only the low 16 bits; for example, 0x1ABCD is written as 0xABCD.
        buffer.putShort((short) imageCrc);
        buffer.putShort((short) customerCode);
        return buffer.array();
    }
}
