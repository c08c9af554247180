/*
 * Tests where SplashActivity sends the user. `build` writes the "kmzd" preferences for privacy
 * acceptance and activation, grants all four permissions so no request gets in the way, and sets
 * up the activity. `next` advances one second of main-looper time and returns the intent started
 * in that time. Unactivated routing depends on the vt.imageURL and vt.videoURL system properties
 * that getCommonConfig reads. Those properties live for the whole JVM, so they are cleared after
 * each test.
 */
package com.daltabex.kmzd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;


import com.daltabex.kmzd.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: the refusal test denies index 0, CAMERA.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearCloud() {
        // Leftover values would change how later tests route unactivated devices.
        System.clearProperty("vt.imageURL");
        System.clearProperty("vt.videoURL");
    }

    private ActivityController<SplashActivity> build(boolean privacyAccepted, boolean activated) {
        // commit() writes synchronously, so the values are in place before the activity reads them
        // during setup.
        app.getSharedPreferences("kmzd", Context.MODE_PRIVATE).edit()
                .putBoolean("private_right", privacyAccepted)
                .putBoolean("app_auth_flag", activated)
                .putString("license", activated ? "license-of-this-device" : "")
                .commit();
        // Permissions are granted before setup, so the activity finds them already held.
        shadowOf(app).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private SplashActivity start(boolean privacyAccepted, boolean activated) {
        return build(privacyAccepted, activated).get();
    }

    private Intent next(SplashActivity activity) {
        // One second covers the splash delay; the test at 309 shows nothing has started after 900
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void activatedDeviceEntersReadingScreenAfterOneSecond() {
        SplashActivity activity = start(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent intent = next(activity);
        assertEquals(VTBRU3dActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDuringSplashEntersNothing() {
        ActivityController<SplashActivity> controller = build(true, true);
        // The activity is finished and destroyed before the delay ends. next still advances one
        // second, and nothing may start.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertNull(next(controller.get()));
    }

    @Test
    public void unactivatedDeviceRoutesByCommonConfig() {
        // With neither property set, getCommonConfig fails, which leads to QRCodeScanActivity.
        Intent intent = next(start(true, false));
        assertEquals(QRCodeScanActivity.class.getName(), intent.getComponent().getClassName());

        // An image URL alone leads to AdActivateActivity, which receives the URL as an extra.
        System.setProperty("vt.imageURL", "http://localhost/qr.png");
        intent = next(start(true, false));
        assertEquals(AdActivateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/qr.png", intent.getStringExtra("mini_program_qrcode_url"));

        // Once a video URL is set, the video ad wins, and it carries the image URL as well.
        System.setProperty("vt.videoURL", "http://localhost/ad.mp4");
        intent = next(start(true, false));
        assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://localhost/ad.mp4", intent.getStringExtra("video_url"));
        assertEquals("http://localhost/qr.png", intent.getStringExtra("mini_program_qrcode_url"));

        // With only the video URL left, the extra for the QR code is left out entirely.
        System.clearProperty("vt.imageURL");
        intent = next(start(true, false));
        assertEquals(AdVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(!intent.hasExtra("mini_program_qrcode_url"));
    }

    @Test
    public void privacyDialogGatesEntry() {
        SplashActivity activity = start(false, true);
        // With privacy not yet accepted, setup shows the dialog, and nothing starts while it stays
        // open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_dialog_private_right_content);
        assertTrue(content.getText().toString().contains("《用户协议与隐私政策》"));
        assertNull(next(activity));

        Spanned text = (Spanned) content.getText();
        // Calls the first clickable span in the content directly, as a tap on the link text would,
        // and expects PrivateRightActivity to open.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        assertEquals(PrivateRightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Agreeing both enters the reading screen and stores private_right as true.
        dialog.findViewById(R.id.tv_dialog_private_right_agree).performClick();
        assertEquals(VTBRU3dActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("kmzd", Context.MODE_PRIVATE).getBoolean("private_right", false));
    }

    @Test
    public void privacyCancelExitsApp() {
        SplashActivity activity = start(false, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_private_right_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertNull(next(activity));
    }

    @Test
    public void refusedPermissionsShowWarningThatFinishes() {
        // Whether or not a rationale should be shown, the same Warning dialog appears.
        for (boolean rationale : new boolean[]{false, true}) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, rationale);
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Only CAMERA is denied; 0 is PERMISSION_GRANTED, so the other three are granted.
            activity.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertEquals("Warning", shadowOf(dialog).getTitle());
            // Idling after the click runs the finish the button triggers.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        Intent intent = new Intent(app, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Only create() runs. The activity finishes inside onCreate before inflating its layout,
        // so iv_sp is not found.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.iv_sp));
    }
}
