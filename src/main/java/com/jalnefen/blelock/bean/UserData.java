package com.jalnefen.blelock.bean;

/**
 * The signed-in account, stored as JSON in shared preferences and sent as a request body.
 * headBasesf is the avatar as Base64 JPEG; corelinkToken and id go out as request headers.
 */
public class UserData {
    private String id;
    private String nickName;
    private String phone;
    private String password;
    private String headBasesf;
    private String corelinkToken;

    public UserData() {
    }

    /**
     * Copies only what a profile update sends (id, nickName, headBasesf); phone and corelinkToken
     * are set again by the caller before the copy is stored.
     */
    public UserData(UserData userData) {
        this.id = userData.id;
        this.nickName = userData.nickName;
        this.headBasesf = userData.headBasesf;
    }

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHeadBasesf() {
        return headBasesf;
    }

    public void setHeadBasesf(String headBasesf) {
        this.headBasesf = headBasesf;
    }

    public String getCorelinkToken() {
        return corelinkToken;
    }

    public void setCorelinkToken(String corelinkToken) {
        this.corelinkToken = corelinkToken;
    }
}
