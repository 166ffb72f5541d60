package com.jalnefen.blelock.bean.net;

/**
 * One open made with a temporary key: who opened (nickName) with which key (passwordKeyid).
 */
public class TempKeyOpenHistory {
    private String nickName;
    private String passwordKeyid;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPasswordKeyid(String passwordKeyid) {
        this.passwordKeyid = passwordKeyid;
    }
}
