/*
 * Runs a full-screen camera scanner that, once a code is read, plays a cue sound, checks the
 * network, sends the code to the book service through the SDK and shows a result dialog that
 * closes the screen about two seconds later. The camera is started in onResume and stopped in
 * onPause, with isStopCamera tracking which of the two ran last. A successful decode stops
 * spotting, and within this class spotting restarts only on the offline path or at the next
 * onResume. oldIsbn stops the same code from being sent twice unless the last request failed. One
 * static MediaPlayer plays the cues and is released before each new sound and on destroy.
 */
package com.daltabex.kmzd.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.visiontalk.basesdk.VTBaseSDKManagerExt;
import com.visiontalk.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.visiontalk.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.daltabex.kmzd.R;
import com.daltabex.kmzd.fragment.dialog.ScanResultDialogFragment;
import com.daltabex.kmzd.utils.LogUtils;
import com.daltabex.kmzd.utils.NetworkMonitor;
import com.daltabex.kmzd.utils.ScreenUtil;
import com.daltabex.kmzd.view.zxing.ZXingView;
import com.daltabex.kmzd.view.zxing.core.QRCodeView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, CustomAdapt {

    /**
     * Created by the first result dialog, so onDestroy clears its pending dismiss message only
     * when it exists.
     */
    private DelayHandler delayHandler;
    /**
     * Milliseconds between showing the result dialog and closing it together with the screen.
     */
    private static final int DELAY_TIME = 2000;
    private static final int HANDLER_DELAY_DISMISS = 1;

    private ImageView ivBack;
    private TextView tvQrcode;
    /**
     * True while the camera is stopped and must be started at the next onResume. It starts true so
     * the first resume opens the camera, and onPause sets it back.
     */
    private boolean isStopCamera = true;

    private ZXingView mZXingView;
    private ScanResultDialogFragment scanResultDialogFragment;
    /**
     * Last code sent to the book service. A new decode equal to it sends nothing; the failure
     * callback sets it to an empty string so the same code can be sent again.
     */
    private String oldIsbn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_isbn);
        hideBottomUIMenu();
        initView();
        init();
    }

    private void initView(){
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> {
            finish();
        });
        tvQrcode = findViewById(R.id.tv_qr_code);
        tvQrcode.setOnClickListener(v -> {
            finish();
        });

        mZXingView = findViewById(R.id.zxingview);
        mZXingView.changeToScanQRCodeStyle();

    }

    private void init() {
        mZXingView.setDelegate(this);
        //设置所有可扫描的码
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Both transition animations are zero, so every close path (back icon, QR text, timed
        // dismiss) closes the screen without animation.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startSpot runs on a new thread while the scan rectangle is shown on the main thread.
        // onPause sets the flag back, so each resume that follows a pause starts the camera once.
        if (isStopCamera) {
            new Thread(() -> mZXingView.startSpot()).start();
            mZXingView.showScanRect();
            isStopCamera = false;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera and decoding stop on every pause, so the camera is not held while the screen is
        // hidden.
        mZXingView.stopCamera();
        mZXingView.stopSpot();
        isStopCamera = true;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZXingView.onDestroy();
        // The player is static and would otherwise outlive this screen.
        releaseMediaPlayer();
        if (delayHandler != null) {
            delayHandler.removeMessages(HANDLER_DELAY_DISMISS);
        }
    }

    /**
     * Static, so one player is shared by every instance of this screen; null when nothing is
     * loaded.
     */
    private static MediaPlayer mediaPlayer;

    /**
     * Releases any current sound, then loads the named file from the app assets by its descriptor,
     * offset and length, prepares it synchronously and starts it. A missing asset or read error is
     * printed and leaves a new, unprepared player in the static field.
     */
    private void playMusic(String path, boolean isLoop) {
        AssetManager am = getAssets();
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor afd = am.openFd(path);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The data source is already set from the descriptor, so the descriptor is closed
            // before prepare.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * False when there is no player, or when the player's state makes isPlaying throw
     * IllegalStateException.
     */
    private boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Stops a playing sound before release and nulls the field, so isPlaying and the offline check
     * then see no player. An IllegalStateException is logged and leaves the field as it was.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            LogUtils.w(TAG, "<releaseMediaPlayer> exception:" + e);
        }
    }

    /**
     * 处理二维码扫描结果
     *
     * @param result
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG,"result:" + result);
        // Decoding stops so the same code is not reported again while the request and the dialog
        // run.
        mZXingView.stopSpot();
        // The scan cue is skipped while another sound plays, so two cues never overlap.
        if (!isPlaying()) {
            // 播放扫码提示音
            playMusic("sys_startup_qrcode_scan_ef.mp3", false);
        }
        try {
            // Blocks the callback thread for 500 ms before the network check; an interrupt is
            // printed and ignored.
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 判断网络
        if (NetworkMonitor.isNetworkConnected(this)) {
            scanIsbn(result);

        } else {
            // 网络断开的提醒
            if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
                playMusic("sys_network_disconnection.mp3", false);
            }
            // Offline, spotting resumes and the box is shown again so the user can rescan once
            // connected.
            mZXingView.startSpotAndShowRect();
        }

    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        // Example: with tip "Align code", a dark frame makes it "Align code" plus the brightness
        // line; further dark frames leave it unchanged, and the next bright frame cuts it back to
        // "Align code".
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Cuts at the first occurrence of the brightness line, so any text after it is
                // dropped as well.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * Sends only a non-empty code that differs from oldIsbn. An empty or repeated code does
     * nothing, and spotting stays stopped.
     */
    private void scanIsbn(String isbn) {
        if (!TextUtils.isEmpty(isbn) && !isbn.equals(oldIsbn)) {
            oldIsbn = isbn;
            // Success shows the success dialog. Failure logs the code, clears oldIsbn and shows
            // the failure dialog. Both paths close the screen after DELAY_TIME.
            VTBaseSDKManagerExt.getInstance().bookSaveReason(isbn, "", new BookSaveReasonCallback() {
                @Override
                public void onBookSaveReasonSuccess(BookSaveReasonEntity response) {
                    showResultDialog(true);
                }

                @Override
                public void onBookSaveReasonFailure(int errorCode, String message) {
                    LogUtils.d(TAG,"code:" + errorCode + " msg:" + message);
                    oldIsbn = "";
                    showResultDialog(false);
                }
            });
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Design height in dp: 360 in landscape, 640 in portrait. A portrait screen 1280 px tall
        // gets a density of 1280 / 640 = 2.
        if(ScreenUtil.isLand(this))
            return 360;
        else
            return 640;
    }

    private void showResultDialog(boolean success) {
        // Reuses a dialog already registered under the class-name tag, or creates one. It is shown
        // only when not yet added, so a second result never adds it twice.
        scanResultDialogFragment = (ScanResultDialogFragment) getSupportFragmentManager().findFragmentByTag(ScanResultDialogFragment.class.getSimpleName());
        if (scanResultDialogFragment == null) {
            scanResultDialogFragment = new ScanResultDialogFragment();
        }
        if (!scanResultDialogFragment.isAdded()) {
            scanResultDialogFragment.show(getSupportFragmentManager(), ScanResultDialogFragment.class.getSimpleName(), success);
        }
        if (delayHandler == null) {
            delayHandler = new DelayHandler(this);
        }
        // A new delayed message is posted on every call, and each one that fires runs
        // dismissDialog.
        delayHandler.sendEmptyMessageDelayed(HANDLER_DELAY_DISMISS, DELAY_TIME);
    }

    private void dismissDialog() {
        if (scanResultDialogFragment != null) {
            // dismissAllowingStateLoss still works after the activity has saved its state; the
            // screen is then closed.
            scanResultDialogFragment.dismissAllowingStateLoss();
        }
        finish();
    }

    /**
     * An inner class, so handleMessage can call the outer dismissDialog directly.
     */
    private class DelayHandler extends Handler {
        private WeakReference<Activity> weakReference;

        public DelayHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are handled only while the referenced activity is reachable; codes other
            // than HANDLER_DELAY_DISMISS are ignored.
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case HANDLER_DELAY_DISMISS:
                        dismissDialog();
                        break;
                }
            }
        }
    }


}
