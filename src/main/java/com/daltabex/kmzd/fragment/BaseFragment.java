/*
 * Base fragment that keeps the activity it is attached to in mActivity; the cast needs every host
 * context to be an Activity.
 */
package com.daltabex.kmzd.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }
}
