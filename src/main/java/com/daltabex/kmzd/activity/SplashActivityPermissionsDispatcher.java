/*
 * Links SplashActivity to the Android runtime-permission API for one fixed set of four permissions
 * under request code 0. The check method calls onCreateAction directly when all four are held,
 * otherwise it asks the system. The activity forwards the answer to onRequestPermissionsResult,
 * which chooses granted, denied or never-ask-again.
 */
package com.daltabex.kmzd.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_ONCREATEACTION = 0;

    private static final String[] PERMISSION_ONCREATEACTION = new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};



    /**
     * Only static methods, so it is never instantiated.
     */
    private SplashActivityPermissionsDispatcher() {
    }

    static void onCreateActionWithPermissionCheck(@NonNull SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCREATEACTION)) {
            target.onCreateAction();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ONCREATEACTION, REQUEST_ONCREATEACTION);
        }
    }


    static void onRequestPermissionsResult(@NonNull SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ONCREATEACTION:
                // Granted only when every entry in grantResults is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.onCreateAction();
                } else {
                    // With no rationale to show after a refusal, the user chose never ask again;
                    // other request codes are ignored.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_ONCREATEACTION)) {
                        target.onPermissionNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
