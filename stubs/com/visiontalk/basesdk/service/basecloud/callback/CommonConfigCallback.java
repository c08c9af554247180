/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.basesdk.service.basecloud.callback;

import com.visiontalk.basesdk.service.basecloud.entity.CommonConfigEntity;

public interface CommonConfigCallback {
    void onGetCommonConfigSuccess(CommonConfigEntity entity);

    void onGetCommonConfigFail(int code, String msg);
}
