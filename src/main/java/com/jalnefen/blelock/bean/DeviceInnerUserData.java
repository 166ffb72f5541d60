package com.jalnefen.blelock.bean;

/**
 * A user stored inside a lock (password, card or fingerprint), as the server keeps it.
 * userType: "1" password, "2" card, "3" fingerprint. inneruserNo is the lock's slot number.
 * isDelete: 0 add or modify, 1 delete.
 */
public class DeviceInnerUserData {
    private String id;
    private String deviceKeyid;
    private String userType;
    private String inneruserNo;
    private String nickName;
    private int isDelete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDeviceKeyid(String deviceKeyid) {
        this.deviceKeyid = deviceKeyid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getInneruserNo() {
        return inneruserNo;
    }

    public void setInneruserNo(String inneruserNo) {
        this.inneruserNo = inneruserNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setDelete(int isDelete) {
        this.isDelete = isDelete;
    }
}
