package com.daltabex.kmzd.activity;

import android.content.Intent;
import android.os.Bundle;

import com.daltabex.kmzd.R;

/**
 * The screen of a device that is not activated; its ISBN text opens the ISBN scan.
 */
public class QRCodeScanActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scan);
        hideBottomUIMenu();
        findViewById(R.id.tv_isbn).setOnClickListener(v -> startActivity(new Intent(this, ScanActivity.class)));
    }
}
