/*
 * Wraps one firmware chunk for sending. setData stores the bytes and computes their CRC16, and
 * toByteArray lays out address, length, data and CRC in a fixed 240-byte frame.
 */
package com.jalnefen.blelock.bean;

import com.jalnefen.base_util.utils.Constants;

import java.nio.ByteBuffer;

public class SendOTAData {

    // 传输数据存储地址
    private int dataAddr;
    // 传输数据校验，Crc16
    private short crc;
    // 传输数据长度
    private short dataLen;
    // 传输数据
    private byte[] data;

    public int getDataAddr() {
        return dataAddr;
    }

    public void setDataAddr(int dataAddr) {
        this.dataAddr = dataAddr;
    }

    public short getCrc() {
        return crc;
    }

    public void setCrc(short crc) {
        this.crc = crc;
    }

    public short getDataLen() {
        return dataLen;
    }

    public void setDataLen(short dataLen) {
        this.dataLen = dataLen;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Null is ignored, keeping the previous data and crc. A later setCrc overrides the computed
     * value.
     */
    public void setData(byte[] data) {
        if (data == null)
            return;
        this.data = data;
        this.crc = Constants.CRC16(data);
    }

    public byte[] toByteArray() {
        // Uses 4+2+n+2 bytes, so data may hold at most 232 bytes; for example, 100 bytes fill 108
        // and leave 132 trailing zeros. The length written comes from data.length, not the dataLen
        // field, and setData must have run first.
        ByteBuffer buffer = ByteBuffer.allocate(240);
        buffer.putInt(dataAddr);
        buffer.putShort((short) data.length);
        buffer.put(data);
        buffer.putShort(crc);
        return buffer.array();
    }
}
