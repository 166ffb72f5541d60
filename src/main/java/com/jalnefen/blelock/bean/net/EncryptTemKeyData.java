/*
 * Six-string holder for an admin password, cid, did, an effective time window and an open type.
 * Instances are built through the single all-arguments constructor, because no no-argument
 * constructor is declared. The setters still allow each field to be replaced afterwards.
 */
package com.jalnefen.blelock.bean.net;

public class EncryptTemKeyData {
    private String adminPassword;
    private String cid;
    private String did;
    private String effectiveTimeEnd;
    private String effectiveTimeStart;
    private String openType;

    /**
     * Takes effectiveTimeEnd before effectiveTimeStart, which is the reverse of the usual
     * start/end order. Because all six parameters are Strings, swapping them compiles without
     * error and silently inverts the time window.
     */
    public EncryptTemKeyData(String adminPassword, String cid, String did, String effectiveTimeEnd, String effectiveTimeStart, String openType) {
        this.adminPassword = adminPassword;
        this.cid = cid;
        this.did = did;
        this.effectiveTimeEnd = effectiveTimeEnd;
        this.effectiveTimeStart = effectiveTimeStart;
        this.openType = openType;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getEffectiveTimeEnd() {
        return effectiveTimeEnd;
    }

    public void setEffectiveTimeEnd(String effectiveTimeEnd) {
        this.effectiveTimeEnd = effectiveTimeEnd;
    }

    public String getEffectiveTimeStart() {
        return effectiveTimeStart;
    }

    public void setEffectiveTimeStart(String effectiveTimeStart) {
        this.effectiveTimeStart = effectiveTimeStart;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }
}
