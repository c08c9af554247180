/*
 * A SurfaceView that registers for its own holder's callbacks and passes surface creation and
 * destruction on to one SurfaceStateCallback, ignoring size changes. Events that arrive before a
 * callback is set are dropped, so a callback set after the surface exists misses that
 * surfaceCreated.
 */
package com.daltabex.kmzd.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface the book SDK shows its camera preview on. It hands the surface's life to the
 * activity's callback.
 */
public class VTCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    public interface SurfaceStateCallback {
        void onSurfaceCreated(SurfaceHolder holder);

        void onSurfaceDestroyed(SurfaceHolder holder);
    }

    /**
     * Null until set; a later call replaces the earlier callback.
     */
    private SurfaceStateCallback mSurfaceStateCallback;

    public VTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration none of the three surface methods below would be called.
        getHolder().addCallback(this);
    }

    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        mSurfaceStateCallback = callback;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mSurfaceStateCallback != null) {
            mSurfaceStateCallback.onSurfaceDestroyed(holder);
        }
    }
}
