/*
 * Supplies QRCodeView's frame decoding through a zxing MultiFormatReader. changeToScanQRCodeStyle
 * limits the reader to QR and EAN-13 with UTF-8 text and sets the scan box tip. processData crops
 * the frame's luminance to the given rect and returns the decoded text, or null when nothing is
 * found.
 */
package com.daltabex.kmzd.view.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.daltabex.kmzd.view.zxing.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the camera's frames with zxing.
 */
public class ZXingView extends QRCodeView {
    /**
     * One reader for the view's whole life; until changeToScanQRCodeStyle sets hints,
     * decodeWithState falls back to the reader's default formats.
     */
    private final MultiFormatReader mMultiFormatReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * QR codes, and the EAN-13 barcodes that ISBNs are printed as.
     */
    public void changeToScanQRCodeStyle() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mMultiFormatReader.setHints(hints);
        mScanBoxView.setTipText("将二维码/条码放入框内，即可自动扫描");
    }

    @Override
    protected String processData(byte[] data, int width, int height, Rect rect) {
        // Reads only the frame's luminance inside rect; false means the image is not flipped
        // horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        try {
            return mMultiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after a success and after a failure alike, clearing the reader's state before
            // the next frame.
            mMultiFormatReader.reset();
        }
    }
}
