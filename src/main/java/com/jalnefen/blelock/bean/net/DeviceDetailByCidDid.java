/*
 * Wraps a DeviceDetail together with two string ids, deviceDiyKeyid and id. The nested object is
 * held by reference and is not copied, and unset fields are null.
 */
package com.jalnefen.blelock.bean.net;

public class DeviceDetailByCidDid {
    private DeviceDetail nxpDevice;
    private String deviceDiyKeyid;
    private String id;

    public DeviceDetail getNxpDevice() {
        return nxpDevice;
    }

    public void setNxpDevice(DeviceDetail nxpDevice) {
        this.nxpDevice = nxpDevice;
    }

    public String getDeviceDiyKeyid() {
        return deviceDiyKeyid;
    }

    public void setDeviceDiyKeyid(String deviceDiyKeyid) {
        this.deviceDiyKeyid = deviceDiyKeyid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
