/*
 * Stand-in for the book-recognition SDK (not to be had here): it shows the camera preview, but
 * the engine that would recognise the pages is not here. Whoever plays the camera's part calls
 * the VTBRSDKCallback, as the engine would.
 */
package com.visiontalk.vtbrsdk;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.visiontalk.basesdk.VTBaseSDKManager;
import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;
import com.visiontalk.vtbrsdk.audio.VTAudioCtrl;
import com.visiontalk.vtbrsdk.model.VTBRBookDataModel;

import java.io.IOException;

public class VTBRSDKManager {
    private static final String TAG = "VTBRSDKManager";

    public interface VTBRSDKCallback {
        void onRecognizeResult(VTBRBookDataModel model);

        void onBookInfo(BookInfoEntity bookInfo);

        void onDownloadProgress(int progress);

        void onStateCode(int code);

        void onResetAudio();
    }

    private final VTBRSDKCallback mCallback; // the engine's results go here
    private Camera mCamera;

    public VTBRSDKManager(Context context, VTBRSDKCallback callback) {
        mCallback = callback;
        VTAudioCtrl.getInstance().init(context);
        VTBaseSDKManager.getInstance().init(context);
    }

    public void startPreview(SurfaceHolder holder) {
        try {
            mCamera = Camera.open(0);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start preview failed", e);
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
