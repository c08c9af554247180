/*
 * Forwards each book SDK callback to the single IMainActivityListener set through
 * setActivityListener, and drops the callback while no listener is set. Download progress and
 * state codes both go through notifyUIChange and are told apart by the what value. Pausing and
 * resuming audio go straight to the VTAudioCtrl singleton.
 */
package com.daltabex.kmzd.activity;

import com.daltabex.kmzd.listener.IMainActivityListener;
import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;
import com.visiontalk.vtbrsdk.VTBRSDKManager;
import com.visiontalk.vtbrsdk.audio.VTAudioCtrl;
import com.visiontalk.vtbrsdk.model.VTBRBookDataModel;

/**
 * Receives the book SDK's callback and hands it on to the screen's UI.
 */
public class BRBaseActivity extends BaseActivity implements VTBRSDKManager.VTBRSDKCallback {
    /**
     * Holds one listener only: a later setActivityListener call replaces the earlier one, and null
     * stops all forwarding.
     */
    private IMainActivityListener mActivityListener;

    public void setActivityListener(IMainActivityListener listener) {
        mActivityListener = listener;
    }

    public void pauseAllAudio() {
        VTAudioCtrl.getInstance().pauseAllAudio();
    }

    public void resumeAllAudio() {
        VTAudioCtrl.getInstance().resumeAllAudio();
    }

    @Override
    public void onRecognizeResult(VTBRBookDataModel model) {
        if (mActivityListener != null) {
            mActivityListener.notifyRecognizeResult(model);
        }
    }

    @Override
    public void onBookInfo(BookInfoEntity bookInfo) {
        if (mActivityListener != null) {
            mActivityListener.notifyBookInfo(bookInfo);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (mActivityListener != null) {
            // -3 tells notifyUIChange that param is the download progress.
            mActivityListener.notifyUIChange(progress, -3);
        }
    }

    @Override
    public void onStateCode(int code) {
        if (mActivityListener != null) {
            // -2 tells notifyUIChange that param is the SDK state code, so both can share one
            // method.
            mActivityListener.notifyUIChange(code, -2);
        }
    }

    @Override
    public void onResetAudio() {
        if (mActivityListener != null) {
            mActivityListener.notifyResetPlayCtrl();
        }
    }
}
