/*
 * Tag strings for login, logout, registration and user-data-change events; each value matches its
 * constant's name.
 */
package com.jalnefen.blelock.util;

public class SMCEventBusTags {

    //登录成功
    public static final String ON_LOGIN_SUCCESS = "ON_LOGIN_SUCCESS";
    //登出
    public static final String ON_LOGOUT = "ON_LOGOUT";
    //注册成功
    public static final String ON_REGISTER_SUCCESS = "ON_REGISTER_SUCCESS";
    //用户信息变更
    public static final String ON_USER_DATA_CHANGE = "ON_USER_DATA_CHANGE";
}
