/*
 * Holds the fields of one temporary key record: owning device, user and sender names, the password
 * and its nickname and type, a time window, a zone number, cached cid/did, and bookkeeping fields.
 * There are two ways to build one. The eleven-argument constructor fills the fields a caller
 * supplies, and it turns the numeric start and end times into strings. The empty constructor
 * leaves everything for the setters. In both cases id, isUse and createTs stay null and isDeleted
 * stays 0 until set, so those values only come from the setters.
 */
package com.jalnefen.blelock.bean.net;

public class SaveTempKey {
    private String id;
    private String deviceKeyid;
    private String fromUsername;
    private String isUse;
    private String password;
    private String passwordNickname;
    private String passwordType;
    private String startTime;
    private String endTime;
    private String userKeyid;
    /**
     * The only int field, so unlike the String fields its default is 0 rather than null.
     */
    private int isDeleted;
    private String createTs;
    private String zoneNo;
    private String cacheCid;
    private String cacheDid;

    /**
     * The parameter order differs from the field order: cacheCid and cacheDid come right after
     * deviceKeyid, and the two times are longs at the end. Adjacent String parameters such as
     * password and passwordNickname can be swapped without a compile error.
     */
    public SaveTempKey(String deviceKeyid, String cacheCid, String cacheDid, String fromUsername, String password, String passwordNickname, String passwordType, String userKeyid, String zoneNo, long start_time_long, long end_time) {
        this.deviceKeyid = deviceKeyid;
        this.fromUsername = fromUsername;
        this.password = password;
        this.passwordNickname = passwordNickname;
        this.passwordType = passwordType;
        this.userKeyid = userKeyid;
        // A time of 0 is stored as the empty string rather than "0", so 0 means "no bound". For
        // example start_time_long 3600 becomes "3600", while 0 becomes "". The end time on the
        // next line follows the same rule.
        this.startTime = start_time_long == 0 ? "" : String.valueOf(start_time_long);
        this.endTime = end_time == 0 ? "" : String.valueOf(end_time);
        this.zoneNo = zoneNo;
        this.cacheCid = cacheCid;
        this.cacheDid = cacheDid;
    }

    /**
     * Leaves every String field null and isDeleted 0, for callers that fill the object through its
     * setters instead.
     */
    public SaveTempKey() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceKeyid() {
        return deviceKeyid;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public String getIsUse() {
        return isUse;
    }

    public void setIsUse(String isUse) {
        this.isUse = isUse;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPasswordNickname() {
        return passwordNickname;
    }

    public void setPasswordNickname(String passwordNickname) {
        this.passwordNickname = passwordNickname;
    }

    public String getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getCreateTs() {
        return createTs;
    }

    public void setCreateTs(String createTs) {
        this.createTs = createTs;
    }

    public String getZoneNo() {
        return zoneNo;
    }

    public void setZoneNo(String zoneNo) {
        this.zoneNo = zoneNo;
    }

    public String getCacheCid() {
        return cacheCid;
    }

    public void setCacheCid(String cacheCid) {
        this.cacheCid = cacheCid;
    }

    public String getCacheDid() {
        return cacheDid;
    }

    public void setCacheDid(String cacheDid) {
        this.cacheDid = cacheDid;
    }
}
