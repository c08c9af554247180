package com.daltabex.kmzd.audiotips;

import android.view.View;

import com.daltabex.kmzd.constant.SysAudioConstant;
import com.visiontalk.vtbrsdk.audio.VTAudioCtrl;

/**
 * Plays the click sound, then hands the click on.
 */
public abstract class ClickAudioListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
        click(v);
    }

    public abstract void click(View v);
}
