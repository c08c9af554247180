/*
 * Shows the outcome of an ISBN submission as a message dialog. show puts the success flag in the
 * arguments, so onCreateDialog can read it even after recreation.
 */
package com.daltabex.kmzd.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * The outcome of an ISBN submission.
 */
public class ScanResultDialogFragment extends DialogFragment {
    private static final String ARG_SUCCESS = "success";

    public void show(FragmentManager manager, String tag, boolean success) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_SUCCESS, success);
        setArguments(args);
        // A result may arrive after the screen was left and its state saved.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // true shows the thank-you message; false asks the user to scan the ISBN barcode on the
        // back of the book.
        boolean success = requireArguments().getBoolean(ARG_SUCCESS);
        return new AlertDialog.Builder(requireContext())
                .setMessage(success ? "提交成功，感谢您的推荐！" : "提交失败，请扫描图书背面的ISBN条码")
                .create();
    }
}
