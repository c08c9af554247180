/*
 * Keeps one process-wide list of activities that called addActivity. AppExit finishes every listed
 * activity and empties the list. finishActivity takes a single activity off the list before it
 * finishes it, so a later AppExit does not finish it again.
 */
package com.daltabex.kmzd;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the activities that register themselves, so the whole app can be closed at once.
 */
public class AppActivityMgr {
    private static final AppActivityMgr INSTANCE = new AppActivityMgr();
    private final List<Activity> mActivities = new ArrayList<>();

    public static AppActivityMgr getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void finishActivity(Activity activity) {
        mActivities.remove(activity);
        activity.finish();
    }

    public void AppExit(Context context) {
        for (Activity activity : mActivities) {
            activity.finish();
        }
        mActivities.clear();
    }
}
