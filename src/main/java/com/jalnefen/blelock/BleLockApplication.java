package com.jalnefen.blelock;

import android.app.Application;

import com.clj.fastble.BleManager;
import com.jalnefen.base_util.utils.ActivityManager;
import com.jalnefen.base_util.utils.DeviceTools;
import com.jalnefen.base_util.utils.SharePreferenceUtil;

/**
 * Sets up what the screens use from the start: the preferences, the app context for DeviceTools,
 * FastBle, and the activity stack behind ActivityManager.topActivity().
 */
public class BleLockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SharePreferenceUtil.init(this);
        DeviceTools.init(this);
        BleManager.getInstance().init(this);
        ActivityManager.init(this);
    }
}
