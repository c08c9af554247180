/*
 * Reports whether an active network is connected, either for any context through the static method
 * or for the context an instance holds.
 */
package com.daltabex.kmzd.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    private final Context mContext;

    public NetworkMonitor(Context context) {
        mContext = context;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check before
        // isConnected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean checkNetworkAvailable() {
        return isNetworkConnected(mContext);
    }
}
