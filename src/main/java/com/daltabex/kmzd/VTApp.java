/*
 * Application entry point that stores itself in a static context field for code without one, and
 * then starts AutoSize screen adaptation.
 */
package com.daltabex.kmzd;

import android.app.Application;
import android.content.Context;

import me.jessyan.autosize.AutoSize;

public class VTApp extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        AutoSize.init(this);
    }
}
