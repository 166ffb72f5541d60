/*
 * Defines the string keys that identify the program's events, covering account and session,
 * Bluetooth connection and notifications, device keys and users, and screen refreshes. Every value
 * equals its constant's name, and all values differ, so no two keys collide.
 */
package com.jalnefen.base_util.utils;

/**
 * Every key is a static final String, a compile-time constant copied into each class that uses it,
 * so changing a value requires recompiling those classes.
 */
public class EventBusTags {
    public static final String TAG_REFRESH_ME_UI = "TAG_REFRESH_ME_UI";//刷新Me界面
    public static final String TAG_NET_WORK_FAIL = "TAG_NET_WORK_FAIL";//网络有问题
    public static final String TAG_TOKEN_EXPIRATION = "TAG_TOKEN_EXPIRATION";//token失效
    public static final String TAG_REFRESH_SHARE_DEVICE_LIST = "TAG_REFRESH_SHARE_DEVICE_LIST";//分享设备成功后刷新列表
    public static final String TAG_ERROR_CODE = "TAG_ERROR_CODE";//报错信息
    public static final String BLE_CONNECT_STATE_CHANGE = "BLE_CONNECT_STATE_CHANGE";// 设备连接状态改变
    public static final String BLE_EXCEPTION = "BLE_EXCEPTION";// 连接或者发送指令时的异常
    public static final String BLE_NOTIFY = "BLE_NOTIFY";// 设备回调指令
    public static final String RESET_DATA = "RESET_DATA";//退出登录，重置相关数据
    public static final String TAG_LOGIN_TO_MAIN = "TAG_LOGIN_TO_MAIN";
    public static final String TAG_EDIT_SENCE = "TAG_EDIT_SENCE";//是否点击编辑按钮
    public static final String CHANGE_MAIN_BACKGROUND = "CHANGE_MAIN_BACKGROUND";//改变mainActivity的背景图
    public static final String AFTER_SET_ADMIN_PASSOWRD = "AFTER_SET_ADMIN_PASSOWRD";//设置管理员密码
    public static final String ON_KEY_LIST_CHANGE = "ON_KEY_LIST_CHANGE";// 密钥列表改变
    public static final String ON_GET_DEVICE_INFO = "ON_GET_DEVICE_INFO";//获取设备总的信息
    public static final String ON_SCAN_OVER_TIME= "ON_SCAN_OVER_TIME";//扫描超时
    public static final String GET_SESSION_KEY_FAIL = "GET_SESSION_KEY_FAIL";//获取sessionKey失败
    public static final String TOGGLE_DEVICE = "TOGGLE_DEVICE";//切换到蓝牙还是wifi设备
    public static final String REFRESH_DEVICE_INNER_USER = "REFRESH_DEVICE_INNER_USER";//刷新设备内的用户信息
    public static final String ON_CHANGE_DEVICE_NAME = "ON_CHANGE_DEVICE_NAME";//修改设备名称
    /**
     * Different from TAG_REFRESH_SHARE_DEVICE_LIST, so code that matches one of the two keys does
     * not match the other.
     */
    public static final String REFRESH_DEVICE_LIST = "REFRESH_DEVICE_LIST";
    public static final String ON_RECEIVE_KEY_LIST_CHANGE = "ON_RECEIVE_KEY_LIST_CHANGE";//收到锁的主动变更消息
}
