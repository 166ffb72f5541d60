/*
 * Groups a password key id, an EncryptTemKeyData value and a list of TempKeyOpenHistory entries
 * into one object through plain getters and setters.
 */
package com.jalnefen.blelock.bean.net;

import java.util.ArrayList;

public class DecryptPasswordData {
    private String passwordKeyid;
    private EncryptTemKeyData temporaryPasswordVO;
    /**
     * The getter returns this same list reference and the setter stores the caller's list, so
     * changes made through either one show up in this object; the field stays null until it is
     * set.
     */
    private ArrayList<TempKeyOpenHistory> opeHistoryVOs;

    public String getPasswordKeyid() {
        return passwordKeyid;
    }

    public void setPasswordKeyid(String passwordKeyid) {
        this.passwordKeyid = passwordKeyid;
    }

    public EncryptTemKeyData getTemporaryPasswordVO() {
        return temporaryPasswordVO;
    }

    public void setTemporaryPasswordVO(EncryptTemKeyData temporaryPasswordVO) {
        this.temporaryPasswordVO = temporaryPasswordVO;
    }

    public ArrayList<TempKeyOpenHistory> getOpeHistoryVOs() {
        return opeHistoryVOs;
    }

    public void setOpeHistoryVOs(ArrayList<TempKeyOpenHistory> opeHistoryVOs) {
        this.opeHistoryVOs = opeHistoryVOs;
    }
}
