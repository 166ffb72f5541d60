/*
 * Holds one password key issued for a device: the plaintext password, its nickname, the sending
 * user, start and end times, status flags and cached cid/did values. Every field is set through
 * plain setters with no checks. Type and usage flags are kept as strings: passwordType is meant to
 * hold USER_KEY_ONCE_TIME or USER_KEY_MANY_TIME, while isDeleted is an int and isValid a boolean.
 */
package com.jalnefen.blelock.bean;

import java.io.Serializable;

public class KeyData implements Serializable {

    /**
     * These are Strings, so compare them with getPasswordType() using equals, not ==. "0" marks a
     * single-use password and "1" a multi-use one, matching the passwordType field comment.
     */
    public static final String USER_KEY_ONCE_TIME = "0";
    public static final String USER_KEY_MANY_TIME = "1";


    private String id;

    private String deviceKeyid;

    //密码键值明文
    private String password;

    //密码名称
    private String passwordNickname;

    private String fromUsername;

    //密码是否被使用
    private String isUse;

    //密码类型 0:单次密码 1:多次密码
    private String passwordType;

    //用来缓存使用
    private String cacheCid;
    //用来缓存使用
    private String cacheDid;

    //密码开始时间
    private long startTime;
    //密码结束时间
    private long endTime;
    //密码状态
    private int isDeleted;
    //密码状态
    private boolean isValid;
    /**
     * Kept as a String like isUse, separate from the boolean isValid.
     */
    private String canUse;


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

    public String getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(String passwordType) {
        this.passwordType = passwordType;
    }

    public String getCacheCid() {
        return cacheCid;
    }

    public void setCacheCid(String cacheCid) {
        this.cacheCid = cacheCid;
    }

    /**
     * cacheCid and cacheDid are stored for caching only; nothing here keeps them in step with any
     * device record.
     */
    public String getCacheDid() {
        return cacheDid;
    }

    public void setCacheDid(String cacheDid) {
        this.cacheDid = cacheDid;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Under JavaBeans naming, isValid() and setValid() expose this field as the property "valid",
     * not "isValid".
     */
    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public String getCanUse() {
        return canUse;
    }

    public void setCanUse(String canUse) {
        this.canUse = canUse;
    }
}
