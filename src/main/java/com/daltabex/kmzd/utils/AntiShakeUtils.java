package com.daltabex.kmzd.utils;

import android.os.SystemClock;
import android.view.View;

public class AntiShakeUtils {
    private static final long INTERNAL_TIME = 500; // ms.
    private static View sLastView;
    private static long sLastClickTime;

    /**
     * A second click on the same view within INTERNAL_TIME is invalid.
     */
    public static boolean isInvalidClick(View target) {
        long now = SystemClock.uptimeMillis();
        boolean invalid = target == sLastView && now - sLastClickTime < INTERNAL_TIME;
        sLastView = target;
        sLastClickTime = now;
        return invalid;
    }
}
