package com.jalnefen.blelock.bean.net;

import com.jalnefen.blelock.bean.UserData;

/**
 * Register request body: the SMS code and the new user.
 */
public class RegisterData {
    private String code;
    private UserData user;

    public void setCode(String code) {
        this.code = code;
    }

    public void setUser(UserData user) {
        this.user = user;
    }
}
