/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.visiontalk.basesdk.service.basecloud.callback.BookResourceLibraryCallback;
import com.visiontalk.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;

import java.util.ArrayList;
import java.util.List;

public class VTBaseSDKManager {
    private static final VTBaseSDKManager INSTANCE = new VTBaseSDKManager();
    private String mDeviceId;

    public static VTBaseSDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The reading-record page of this device, under the cloud's address (vt.cloudURL).
     */
    public String getReadRecordQRUrl() {
        return System.getProperty("vt.cloudURL", "http://localhost") + "/readRecord?deviceId=" + mDeviceId;
    }

    /**
     * The libraries of vt.libraries, "id:name" pairs separated by commas.
     */
    public void getBookResourceLibraries(BookResourceLibraryCallback callback) {
        List<BookResourceLibraryInfoEntity> libraries = new ArrayList<>();
        for (String pair : System.getProperty("vt.libraries", "").split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0) {
                libraries.add(new BookResourceLibraryInfoEntity(Integer.parseInt(pair.substring(0, colon).trim()), pair.substring(colon + 1).trim()));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (libraries.isEmpty()) {
                callback.onGetBookResourceLibraryFail(404, "no book resource library");
            } else {
                callback.onGetBookResourceLibrarySuccess(libraries);
            }
        });
    }
}
