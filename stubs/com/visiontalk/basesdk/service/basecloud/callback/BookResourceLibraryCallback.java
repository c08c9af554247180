/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.callback;

import com.visiontalk.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;

import java.util.List;

public interface BookResourceLibraryCallback {
    void onGetBookResourceLibrarySuccess(List<BookResourceLibraryInfoEntity> libraries);

    void onGetBookResourceLibraryFail(int code, String msg);
}
