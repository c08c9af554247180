package com.daltabex.kmzd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daltabex.kmzd.R;

/**
 * The activation advert of a device that is not activated: the mini program's QR code image.
 */
public class AdActivateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        hideBottomUIMenu();
        String imageUrl = getIntent().getStringExtra("mini_program_qrcode_url");
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this).load(imageUrl).into((ImageView) findViewById(R.id.iv_qrcode));
        }
    }
}
