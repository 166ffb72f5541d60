/*
 * Plain data holder for four string identifiers: a device key id, a user key id, a third key id
 * and a third type. Nothing is validated or derived. Every field starts as null and stays null
 * until its setter is called, and each getter returns the stored reference unchanged.
 */
package com.jalnefen.blelock.bean.net;

public class BindDeviceData {
    private String deviceKeyid;
    private String userKeyid;
    private String thirdKeyid;
    private String thirdType;

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public String getThirdKeyid() {
        return thirdKeyid;
    }

    public void setThirdKeyid(String thirdKeyid) {
        this.thirdKeyid = thirdKeyid;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }
}
