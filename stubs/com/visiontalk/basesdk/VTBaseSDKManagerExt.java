/*
 * Stand-in for the book SDK and its cloud, which can't be had here (com.visiontalk.basesdk and
 * com.visiontalk.vtbrsdk). The cloud's data comes from Java system properties (see the README):
 * vt.imageURL, vt.videoURL, vt.cloudURL and vt.libraries. Every answer is computed from its input
 * and arrives on the main thread, as a network callback would. Nothing here activates the device.
 */
package com.visiontalk.basesdk;

import android.os.Handler;
import android.os.Looper;

import com.visiontalk.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.visiontalk.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.visiontalk.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.visiontalk.basesdk.service.basecloud.entity.CommonConfigEntity;

public class VTBaseSDKManagerExt {
    private static final VTBaseSDKManagerExt INSTANCE = new VTBaseSDKManagerExt();

    public static VTBaseSDKManagerExt getInstance() {
        return INSTANCE;
    }

    public void getCommonConfig(CommonConfigCallback callback) {
        String imageURL = System.getProperty("vt.imageURL");
        String videoURL = System.getProperty("vt.videoURL");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (imageURL == null && videoURL == null) {
                callback.onGetCommonConfigFail(404, "no common config");
            } else {
                callback.onGetCommonConfigSuccess(new CommonConfigEntity(imageURL, videoURL));
            }
        });
    }

    /**
     * Takes a book the user wants: any valid ISBN-10 or ISBN-13.
     */
    public void bookSaveReason(String isbn, String reason, BookSaveReasonCallback callback) {
        boolean valid = isValidIsbn(isbn);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                callback.onBookSaveReasonSuccess(new BookSaveReasonEntity());
            } else {
                callback.onBookSaveReasonFailure(400, "invalid isbn: " + isbn);
            }
        });
    }

    private static boolean isValidIsbn(String isbn) {
        if (isbn.matches("97[89]\\d{10}")) {
            int sum = 0;
            for (int i = 0; i < 13; i++) {
                sum += (isbn.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
            }
            return sum % 10 == 0;
        }
        if (isbn.matches("\\d{9}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 10; i++) {
                char c = isbn.charAt(i);
                sum += (c == 'X' ? 10 : c - '0') * (10 - i);
            }
            return sum % 11 == 0;
        }
        return false;
    }
}
