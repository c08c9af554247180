/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.callback;

import com.visiontalk.basesdk.service.basecloud.entity.BookSaveReasonEntity;

public interface BookSaveReasonCallback {
    void onBookSaveReasonSuccess(BookSaveReasonEntity response);

    void onBookSaveReasonFailure(int errorCode, String message);
}
