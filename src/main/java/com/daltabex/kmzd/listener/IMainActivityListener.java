package com.daltabex.kmzd.listener;

import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;
import com.visiontalk.vtbrsdk.model.VTBRBookDataModel;

/**
 * What the main reading screen hands on to its UI.
 */
public interface IMainActivityListener {
    /**
     * @param what -3: param is the download progress; -2: param is the SDK's state code
     */
    void notifyUIChange(int param, int what);

    void notifyResetPlayCtrl();

    void notifyRecognizeResult(VTBRBookDataModel vtBRBookDataModel);

    void notifyBookInfo(BookInfoEntity bookInfo);
}
