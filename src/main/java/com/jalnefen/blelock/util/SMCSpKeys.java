package com.jalnefen.blelock.util;

/**
 * Shared preference key names. Renaming one orphans data saved under the old key.
 */
public class SMCSpKeys {
    //最后登录账号
    public static final String LAST_LOGIN_ACCOUNT = "LAST_LOGIN_ACCOUNT";
    //最后登录用户数据
    public static final String USER_DATA = "USER_DATA";
    //共享用户列表
    public static final String SHARE_USER_LIST = "SHARE_USER_LIST";
    // Followed by a key id: a key whose opening the cloud could not save
    public static final String USED_TEMP_KEY = "USED_TEMP_KEY_";
}
