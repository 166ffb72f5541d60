/*
 * Plain data holder pairing a cid and a productKeyid with a nested DeviceDetail stored under
 * nxpdevice. It has no logic, so each getter returns exactly what the matching setter last stored,
 * or null if nothing was set.
 */
package com.jalnefen.blelock.bean.net;

public class AddDeviceData {
    private String cid;
    private String productKeyid;
    private DeviceDetail nxpdevice;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getProductKeyid() {
        return productKeyid;
    }

    public void setProductKeyid(String productKeyid) {
        this.productKeyid = productKeyid;
    }

    public DeviceDetail getNxpdevice() {
        return nxpdevice;
    }

    public void setNxpdevice(DeviceDetail nxpdevice) {
        this.nxpdevice = nxpdevice;
    }
}
