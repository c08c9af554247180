/*
 * Records a user event only as a debug log line that holds its id and state, for example "event=5,
 * state=CLICK".
 */
package com.daltabex.kmzd.feature;

import android.content.Context;

import com.daltabex.kmzd.utils.LogUtils;

/**
 * 打点：records the user's events in the log.
 */
public class MobEventRecord {
    public enum MobEventState {
        CLICK
    }

    public static void recordEvent(Context context, int eventId, MobEventState state) {
        LogUtils.d("MobEventRecord", "event=" + eventId + ", state=" + state);
    }
}
