/*
 * Shows the user agreement and privacy policy page from its layout, and unlike other screens does
 * not call hideBottomUIMenu.
 */
package com.daltabex.kmzd.activity;

import android.os.Bundle;

import com.daltabex.kmzd.R;

/**
 * 用户协议与隐私政策
 */
public class PrivateRightActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_right);
    }
}
