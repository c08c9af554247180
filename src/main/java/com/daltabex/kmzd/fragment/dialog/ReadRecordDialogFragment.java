/*
 * Shows a dialog whose view is a QR code of the URL given to show. show stores the URL in the
 * fragment arguments so that onCreateDialog can read it, including after recreation.
 * onCreateDialog encodes the URL with zxing into a square bitmap of QR_SIZE pixels and puts it in
 * an ImageView under the title.
 */
package com.daltabex.kmzd.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The reading record's page, as a QR code to scan with a phone.
 */
public class ReadRecordDialogFragment extends DialogFragment {
    private static final String ARG_URL = "url";
    /**
     * Used both as the encode size and as the bitmap side, so the pixel array holds 400 * 400 =
     * 160000 ints.
     */
    private static final int QR_SIZE = 400; // px.

    public void show(FragmentManager manager, String tag, String url) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        setArguments(args);
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView ivQrCode = new ImageView(requireContext());
        try {
            // requireArguments throws unless the three-argument show, or setArguments, ran first.
            BitMatrix matrix = new QRCodeWriter().encode(requireArguments().getString(ARG_URL), BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major order: pixel (x, y) goes to index y * 400 + x, so (3, 2) lands at
                    // 803; set modules are black and the rest white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ivQrCode.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            // On an encode failure the ImageView stays empty and the dialog still shows with its
            // title.
            e.printStackTrace();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("微信扫码查看阅读记录")
                .setView(ivQrCode)
                .create();
    }
}
