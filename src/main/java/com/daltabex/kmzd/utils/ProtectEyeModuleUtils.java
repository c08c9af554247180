package com.daltabex.kmzd.utils;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * The eye-protection module: it is told of every touch of the user.
 */
public class ProtectEyeModuleUtils {
    private static final String TAG = "ProtectEyeModuleUtils";
    private static final ProtectEyeModuleUtils INSTANCE = new ProtectEyeModuleUtils();

    public static ProtectEyeModuleUtils getInstance() {
        return INSTANCE;
    }

    public void touchWindow(Activity activity, MotionEvent event) {
        LogUtils.d(TAG, "touch in " + activity.getClass().getSimpleName() + ", event=" + event);
    }
}
