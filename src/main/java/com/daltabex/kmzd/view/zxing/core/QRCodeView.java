/*
 * A camera preview with a ScanBoxView drawn over it, using the old android.hardware.Camera API.
 * startSpot opens camera 0 and sets this view as its preview callback; the preview itself starts
 * only once both the camera is open and the surface exists, whichever comes last. Each frame is
 * sampled for brightness and passed to processData, cropped to the box when the box asks for it;
 * results, brightness changes and open errors go to the delegate. stopSpot only stops decoding,
 * while stopCamera releases the camera and onDestroy also drops the delegate.
 */
package com.daltabex.kmzd.view.zxing.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * The camera preview with the scan box over it. Each preview frame (NV21) is measured for its
 * brightness and handed to processData while spotting; the results go to the delegate.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeView";
    /**
     * Compared with the integer mean, so a mean of 59.9 truncates to 59 and counts as dark.
     */
    private static final int DARK_THRESHOLD = 60; // mean luminance, 0..255

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    /**
     * Protected so subclasses can set the tip text.
     */
    protected final ScanBoxView mScanBoxView;
    private final SurfaceView mSurfaceView;
    /**
     * Used to report the camera-open error on the main thread, because startSpot may run on
     * another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Delegate mDelegate;
    private Camera mCamera;
    /**
     * Read once after opening; onPreviewFrame takes it as the size of every frame.
     */
    private Camera.Size mPreviewSize;
    /**
     * Set by the surface callbacks; startPreview waits for it so the camera always gets a ready
     * display.
     */
    private boolean mSurfaceCreated;
    /**
     * Volatile because startSpot and stopSpot may run on other threads while onPreviewFrame reads
     * it without a lock.
     */
    private volatile boolean mSpotAble;
    /**
     * Boxed so that null means nothing has been reported yet, so the first frame always reports
     * its brightness.
     */
    private Boolean mIsDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        // Registers for the surface's life so the preview can start once the surface exists.
        mSurfaceView.getHolder().addCallback(this);
        mScanBoxView = new ScanBoxView(context);
        // The box is added after the surface, so it draws on top of the preview.
        addView(mSurfaceView);
        addView(mScanBoxView);
    }

    /**
     * @return the decoded text, or null when the frame holds no code
     */
    protected abstract String processData(byte[] data, int width, int height, Rect rect);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    /**
     * Opens the camera when it is closed and starts decoding its frames. It may run on any thread;
     * the frames arrive on the main thread.
     */
    public synchronized void startSpot() {
        // An open camera is kept, so a second call only turns decoding back on.
        if (mCamera == null) {
            try {
                // Camera.open throws RuntimeException when it cannot connect; the delegate is then
                // told on the main thread and spotting stays off.
                mCamera = Camera.open(0);
            } catch (RuntimeException e) {
                Log.e(TAG, "open camera failed", e);
                mMainHandler.post(() -> {
                    if (mDelegate != null) {
                        mDelegate.onScanQRCodeOpenCameraError();
                    }
                });
                return;
            }
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewCallback(this);
            // If the surface does not exist yet this returns at once, and surfaceCreated starts
            // the preview later.
            startPreview();
        }
        // Set whether the camera was just opened or already open.
        mSpotAble = true;
    }

    private void startPreview() {
        // Both a camera and a live surface are needed; whichever comes second, startSpot or
        // surfaceCreated, gets through here.
        if (mCamera == null || !mSurfaceCreated) {
            return;
        }
        try {
            // Portrait turns only the displayed preview by 90 degrees; the frame bytes passed to
            // processData keep the camera's orientation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mCamera.setDisplayOrientation(90);
            }
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    /**
     * Only stops decoding; the camera and its preview keep running.
     */
    public void stopSpot() {
        mSpotAble = false;
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    /**
     * The preview callback is cleared before release so that no frame arrives for a released
     * camera; the next startSpot reopens it.
     */
    public synchronized void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * After this the delegate is null, so onPreviewFrame returns at once and no open error is
     * reported.
     */
    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames are dropped while spotting is off or no delegate is set, so neither brightness
        // nor results are reported then.
        if (!mSpotAble || mDelegate == null) {
            return;
        }
        // Sizes come from the preview size, not the view, so rect is in frame pixels.
        int width = mPreviewSize.width;
        int height = mPreviewSize.height;
        // The first width * height bytes of an NV21 frame are the luminance plane, so only
        // luminance is sampled.
        handleAmbientBrightness(data, width * height);
        // The box is computed for the frame size: a 1280x720 frame gives side 720 * 2 / 3 = 480 at
        // left (1280 - 480) / 2 = 400 and top 120.
        Rect rect = mScanBoxView.mOnlyDecodeScanBoxArea
                ? ScanBoxView.boxRect(width, height) : new Rect(0, 0, width, height);
        String result = processData(data, width, height, rect);
        // null means no code was found in this frame, and nothing is reported.
        if (result != null) {
            mDelegate.onScanQRCodeSuccess(result);
        }
    }

    /**
     * The mean of every tenth luminance value; only a change is reported.
     */
    private void handleAmbientBrightness(byte[] data, int pixelCount) {
        // For a 1280x720 frame, i runs 0, 10, ..., 921590, which is 92160 samples.
        long sum = 0;
        int count = 0;
        for (int i = 0; i < pixelCount; i += 10, count++) {
            // & 0xFF turns the signed byte into 0..255; without it, values above 127 would add as
            // negative.
            sum += data[i] & 0xFF;
        }
        boolean isDark = sum / count < DARK_THRESHOLD;
        // Reports only a change, so the delegate is not called for every frame.
        if (mIsDark == null || mIsDark != isDark) {
            mIsDark = isDark;
            mDelegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    @Override
    public synchronized void surfaceCreated(SurfaceHolder holder) {
        // Synchronized with startSpot and stopCamera so that the flag and mCamera are checked
        // together.
        mSurfaceCreated = true;
        // Starts the preview here if startSpot opened the camera before the surface existed.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open; a new surface restarts its preview through surfaceCreated.
        mSurfaceCreated = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
