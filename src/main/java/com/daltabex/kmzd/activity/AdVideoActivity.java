package com.daltabex.kmzd.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.daltabex.kmzd.R;

/**
 * The activation advert as a video, with the mini program's QR code image when it is given.
 */
public class AdVideoActivity extends AdActivateActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView vvAd = findViewById(R.id.vv_ad);
        vvAd.setVisibility(View.VISIBLE);
        vvAd.setOnPreparedListener(mp -> mp.setLooping(true));
        vvAd.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        vvAd.start();
    }
}
