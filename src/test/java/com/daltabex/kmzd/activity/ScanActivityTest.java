/*
 * Tests ScanActivity's barcode flow under Robolectric. Each test starts the activity and waits for
 * the camera it opens. It then either pushes synthetic NV21 preview frames through that camera's
 * preview callback or calls onScanQRCodeSuccess directly. Results are read from the
 * ScanResultDialogFragment's AlertDialog: `resultMessage` gives null when no such dialog is
 * showing, so tests can assert that nothing was shown.
 */
package com.daltabex.kmzd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.daltabex.kmzd.R;
import com.daltabex.kmzd.fragment.dialog.ScanResultDialogFragment;
import com.daltabex.kmzd.view.zxing.ZXingView;
import com.daltabex.kmzd.view.zxing.core.QRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Passes the ISBN-13 check used by bookSaveReason. With weights alternating 1 and 3, the
     * digits give 9+21+8+21+0+6+0+0+0+6+2+0+7 = 80, which is divisible by 10. The invalid code
     * used later changes only the last digit, giving a sum of 81.
     */
    private static final String VALID_ISBN = "9787020002207";
    /**
     * The frame size fits the 400×100 barcode placed at x 120 and y 190, which ends at 520 and 290
     * and so stays inside 640×480.
     */
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    private ScanActivity activity;
    private Camera camera;

    @Before
    public void startScan() throws Exception {
        // the host's part: the media the app plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // setup() resumes the activity, which starts opening the camera.
        activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ZXingView zxingView = activity.findViewById(R.id.zxingview);
        // The camera is read from QRCodeView's private field. It is polled for up to 500 × 10 ms =
        // 5 s; if it is still null after that, `camera` stays null.
        Field field = QRCodeView.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        // onResume opens the camera on a thread of its own
        for (int i = 0; i < 500 && field.get(zxingView) == null; i++) {
            Thread.sleep(10);
        }
        // The field is read while holding the view's monitor, so writes made by another thread
        // under that same monitor are visible.
        synchronized (zxingView) {
            camera = (Camera) field.get(zxingView);
        }
    }

    /** An NV21 frame of one luminance, with the EAN-13 barcode of code in its middle when given. */
    private void feedFrame(int luminance, String code) {
        // NV21 puts a full Y plane (640×480 = 307200 bytes) before an interleaved VU plane of half
        // that size, 460800 bytes in all. Chroma 128 means no colour.
        byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(frame, 0, WIDTH * HEIGHT, (byte) luminance);
        Arrays.fill(frame, WIDTH * HEIGHT, frame.length, (byte) 128);
        if (code != null) {
            // 640 − 400 = 240 and 480 − 100 = 380, so the offsets of 120 and 190 centre the
            // barcode. Dark modules become luminance 0 and light ones 255.
            BitMatrix barcode = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, 400, 100);
            for (int y = 0; y < barcode.getHeight(); y++) {
                for (int x = 0; x < barcode.getWidth(); x++) {
                    frame[(190 + y) * WIDTH + 120 + x] = (byte) (barcode.get(x, y) ? 0 : 255);
                }
            }
        }
        // Hands the frame to the preview callback the view registered. Idling the main looper then
        // runs whatever the decode posts there.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The fragment is found by its class name tag. The result is null when that fragment is
     * absent, when its dialog is not created yet, or when the dialog is no longer showing.
     */
    private String resultMessage() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ScanResultDialogFragment.class.getSimpleName());
        if (dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
            return null;
        }
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    /**
     * Assumes the result fragment exists. Idling lets the dismissal finish before the next scan.
     */
    private void dismissResult() {
        ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ScanResultDialogFragment.class.getSimpleName())).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void isbnBarcodeIsSubmittedThenScreenCloses() {
        feedFrame(255, VALID_ISBN);
        assertEquals("提交成功，感谢您的推荐！", resultMessage());
        // Two seconds after a successful submit, the dialog must be gone and the screen closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(resultMessage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingRightAfterScanDoesNotCrash() {
        // A separate activity is paused, stopped and has its state saved before the two-second
        // delay passes. The test passes only if the delayed close then runs without throwing and
        // still finishes the activity.
        ActivityController<ScanActivity> home = Robolectric.buildActivity(ScanActivity.class).setup();
        home.get().onScanQRCodeSuccess(VALID_ISBN);
        home.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void invalidCodeFailsAndMayBeSentAgain() {
        // The check digit is one too high, so the submit fails. Submitting it again shows the
        // failure again.
        activity.onScanQRCodeSuccess("9787020002208");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交失败，请扫描图书背面的ISBN条码", resultMessage());
        dismissResult();
        activity.onScanQRCodeSuccess("9787020002208");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交失败，请扫描图书背面的ISBN条码", resultMessage());
    }

    @Test
    public void sameValidCodeIsSentOnce() {
        activity.onScanQRCodeSuccess(VALID_ISBN);
        shadowOf(Looper.getMainLooper()).idle();
        dismissResult();
        // Resubmitting the ISBN that already succeeded opens no result dialog.
        activity.onScanQRCodeSuccess(VALID_ISBN);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(resultMessage());
    }

    @Test
    public void offlineSendsNothingAndScansAgain() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, a decoded frame produces no dialog. Restoring the saved
        // NetworkInfo lets the same barcode go through.
        shadowOf(cm).setActiveNetworkInfo(null);
        feedFrame(255, VALID_ISBN);
        assertNull(resultMessage());

        shadowOf(cm).setActiveNetworkInfo(online);
        feedFrame(255, VALID_ISBN);
        assertEquals("提交成功，感谢您的推荐！", resultMessage());
    }

    @Test
    public void darkFrameAddsFlashTip() {
        // The warning is appended after a newline to the existing tip. A frame at luminance 10
        // adds it, and one at luminance 200 removes it.
        String tip = "\n环境过暗，请打开闪光灯";
        ZXingView zxingView = activity.findViewById(R.id.zxingview);
        feedFrame(10, null);
        assertTrue(zxingView.getScanBoxView().getTipText().endsWith(tip));
        feedFrame(200, null);
        assertFalse(zxingView.getScanBoxView().getTipText().contains(tip));
    }
}
