/*
 * Base for the app's activities: gives each one a TAG taken from its runtime class name, plus a
 * helper that hides the navigation bar in sticky immersive mode.
 */
package com.daltabex.kmzd.activity;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
