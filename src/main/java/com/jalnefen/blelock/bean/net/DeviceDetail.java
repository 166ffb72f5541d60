/*
 * Flat holder of device attributes: id, name, info text, did, root key, software version and a
 * password count. It also holds a nested Customer object that carries a cid. Every value,
 * including the count, is kept as a String, so callers must parse it before doing arithmetic. No
 * field is checked or defaulted, and unset fields are null.
 */
package com.jalnefen.blelock.bean.net;

public class DeviceDetail {
    private String id;
    private String nxpDeviceName;
    private String deviceInfo;
    private String did;
    private String rootKey;
    private String softwareVersion;
    private String selectPasswordCount;
    /**
     * Holds the nested Customer object; it stays null unless setCustomerVO is called, so any
     * caller that reads its cid has to check for null first.
     */
    private Customer customerVO;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNxpDeviceName() {
        return nxpDeviceName;
    }

    public void setNxpDeviceName(String nxpDeviceName) {
        this.nxpDeviceName = nxpDeviceName;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getRootKey() {
        return rootKey;
    }

    public void setRootKey(String rootKey) {
        this.rootKey = rootKey;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getSelectPasswordCount() {
        return selectPasswordCount;
    }

    public void setSelectPasswordCount(String selectPasswordCount) {
        this.selectPasswordCount = selectPasswordCount;
    }

    public Customer getCustomerVO() {
        return customerVO;
    }

    public void setCustomerVO(Customer customerVO) {
        this.customerVO = customerVO;
    }

    /**
     * Static nested holder with one field, cid. Being static, it can be created without a
     * DeviceDetail instance.
     */
    public static class Customer {
        private String cid;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }
    }
}
