/*
 * Shows a splash image and lets the user into the app only after four runtime permissions, a
 * privacy agreement stored in shared preferences, a minimum one-second display and, when the
 * device still needs authorisation, a common-config request through the SDK. Permission checks go
 * through the generated dispatcher, which calls onCreateAction once all are granted, or else a
 * denial handler that shows a blocking warning. onCreateAction chooses the next screen either at
 * once or from the config reply, then starts the timer and, if needed, the privacy dialog. The
 * timer, the config reply and the agree button each call enterApp, which launches only when every
 * condition holds, so whichever finishes last does the launch.
 */
package com.daltabex.kmzd.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.visiontalk.basesdk.VTBaseSDKManagerExt;
import com.visiontalk.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.visiontalk.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.daltabex.kmzd.AppActivityMgr;
import com.daltabex.kmzd.R;
import com.daltabex.kmzd.VTApp;
import com.daltabex.kmzd.utils.DialogUtils;
import com.daltabex.kmzd.utils.LogUtils;
import com.daltabex.kmzd.utils.SharedPrefsUtil;

import me.jessyan.autosize.AutoSize;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Minimum time the splash stays on screen before enterApp may launch.
     */
    private static final int DELAY_SPLASH = 1000; // ms.
    /**
     * Shared-preferences key recording that the privacy agreement was accepted.
     */
    private static final String PERMISSION_PRIVATE_RIGHT = "private_right";
    /**
     * Next screen to open. It stays null until onCreateAction or initAuthIntent sets it, and while
     * null enterApp does nothing.
     */
    private Intent mIntent;

    private ImageView ivSp;
    private Handler mHandler;
    private boolean mPermissionsAllowed;
    /**
     * Guard read by showPermissionErrorDialog to skip a second warning; cleared in onCreate.
     */
    private boolean mDenyDialogHasShow;
    /**
     * Set once the config request returns, on success or failure; enterApp needs it only when the
     * device needs authorisation.
     */
    private boolean mGetConfigComplete;
    /**
     * Set when DELAY_SPLASH has passed.
     */
    private boolean mSplashTimeEnd;
    private Dialog dialog_private_right;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
        // Brought to front means the activity was relaunched into an existing task, so it closes
        // at once and the splash flow does not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        ivSp = findViewById(R.id.iv_sp);
        RequestOptions options = new RequestOptions()
                .error(R.drawable.unity_static_splash)//默认图片
                .placeholder(R.drawable.unity_static_splash)//加载中图片
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC); //缓存
        // Loads the remote startup image with the bundled splash as both placeholder and error
        // image, using Glide's automatic disk cache.
        Glide.with(VTApp.mContext).load("https://resource.example/images/app/startup_page.png").apply(options).into(ivSp);
        AppActivityMgr.getInstance().addActivity(this);
        mHandler = new Handler();
        mPermissionsAllowed = false;
        mDenyDialogHasShow = false;
        // Either runs onCreateAction now or asks the system, whose answer arrives in
        // onRequestPermissionsResult.
        SplashActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(this);
    }

    /**
     * Builds the privacy dialog. Cancel exits the app; agree stores the flag and calls enterApp.
     */
    private void setPrivacyRights() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_private_right, null);
        TextView tvContent = view.findViewById(R.id.tv_dialog_private_right_content);
        TextView tvCancel = view.findViewById(R.id.tv_dialog_private_right_cancel);
        TextView tvAgree = view.findViewById(R.id.tv_dialog_private_right_agree);
        String str = getString(R.string.dialog_private_right_content);
        SpannableString ss = new SpannableString(str);
        // The link spans from the first 《 through the first 》. For "阅读《隐私政策》", start is 2 and end
        // is 7, so the span covers 2 to 8.
        int start = str.indexOf("《");
        int end = str.indexOf("》");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1088AD")), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(SplashActivity.this, PrivateRightActivity.class));
            }
        }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ss);


        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_private_right.dismiss();
                AppActivityMgr.getInstance().AppExit(SplashActivity.this);
            }
        });

        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before enterApp so its privacy check already sees the
                // agreement.
                SharedPrefsUtil.putPrivateRight(SplashActivity.this, PERMISSION_PRIVATE_RIGHT,true);
                dialog_private_right.dismiss();
                enterApp();
            }
        });

        dialog_private_right = DialogUtils.dialog(this,view);
        dialog_private_right.show();
    }

    @Override
    @SuppressLint("NeedOnRequestPermissionsResult")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher maps the result onto onCreateAction, onPermissionDenied or
        // onPermissionNeverAskAgain.
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission({"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})
    void onCreateAction() {
        // From API 23, granted runtime permissions are taken as given. Below that, permissions are
        // granted at install, so the camera is actually opened to test access.
        boolean checkCamPermission = true;
        mPermissionsAllowed = true;
        LogUtils.d(TAG, "<onCreateAction> mPermissionsAllowed=" + mPermissionsAllowed);
        LogUtils.d(TAG, "check=" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.M));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            checkCamPermission = isHaveCameraPermission();
        }

        LogUtils.d(TAG, "<onCreateAction> checkCamPermission=" + checkCamPermission);

        if (mPermissionsAllowed && checkCamPermission) {
            LogUtils.w(TAG, "Enter application");
            if (checkDeviceNeedAuth()) {
                // When authorisation is needed, mIntent stays null here and is set in either
                // callback. Success and failure both mark the config complete and call enterApp;
                // failure falls back to the scan screen.
                VTBaseSDKManagerExt.getInstance().getCommonConfig(new CommonConfigCallback() {
                    @Override
                    public void onGetCommonConfigSuccess(CommonConfigEntity entity) {
                        mGetConfigComplete = true;

                        initAuthIntent(entity);
                        enterApp();
                    }

                    @Override
                    public void onGetCommonConfigFail(int code, String msg) {
                        LogUtils.d(TAG, "onGetCommonConfigFail# code=" + code + ", msg=" + msg);
                        mGetConfigComplete = true;

                        initAuthIntent(null);
                        enterApp();
                    }
                });
            } else {
                // No authorisation needed, so the next screen is fixed at once.
                mIntent = new Intent(this, VTBRU3dActivity.class);
            }

            // The privacy dialog appears until the user has agreed once.
            if(!SharedPrefsUtil.getPrivateRight(this,PERMISSION_PRIVATE_RIGHT,false)) {
                setPrivacyRights();
            }

            // The timer runs whatever the privacy or config state. If config returns at 300 ms and
            // privacy is already agreed, the timer launches at 1000 ms; if config returns at 1500
            // ms, the config callback launches.
            mHandler.postDelayed(() -> {
                mSplashTimeEnd = true;
                enterApp();
            }, DELAY_SPLASH);
        } else {
            LogUtils.e(TAG, "Permissions isn't granted");
            showPermissionErrorDialog();
        }
    }

    /**
     * Next screen from the config URLs: null or both empty gives QRCodeScanActivity; image only
     * gives AdActivateActivity with the image extra; any video gives AdVideoActivity with the
     * video extra and, when present, the image extra.
     */
    private void initAuthIntent(CommonConfigEntity entity) {
        if (entity == null || (TextUtils.isEmpty(entity.getImageURL()) && TextUtils.isEmpty(entity.getVideoURL()))) {
            mIntent = new Intent(this, QRCodeScanActivity.class);
            return;
        }
        if (!TextUtils.isEmpty(entity.getImageURL()) && TextUtils.isEmpty(entity.getVideoURL())) {
            mIntent = new Intent(this, AdActivateActivity.class);
            mIntent.putExtra("mini_program_qrcode_url", entity.getImageURL());
        } else {
            mIntent = new Intent(this, AdVideoActivity.class);
            if (!TextUtils.isEmpty(entity.getImageURL())) {
                mIntent.putExtra("mini_program_qrcode_url", entity.getImageURL());
            }
            if (!TextUtils.isEmpty(entity.getVideoURL())) {
                mIntent.putExtra("video_url", entity.getVideoURL());
            }
        }
    }

    /**
     * 检测设备是否需要认证
     *
     * @return
     */
    private boolean checkDeviceNeedAuth() {
        // Authorisation is needed when the auth flag is unset or the stored license is empty.
        return !SharedPrefsUtil.getAppAuthFlag(this) || TextUtils.isEmpty(SharedPrefsUtil.getLicense(this));
    }

    private void enterApp() {
        // Needs the timer done, a chosen screen and the stored agreement. When authorisation is
        // needed, the config reply must also have arrived; the launched splash is then finished
        // through AppActivityMgr.
        if (mSplashTimeEnd && null != mIntent)
            if ((SharedPrefsUtil.getPrivateRight(this,PERMISSION_PRIVATE_RIGHT,false)) &&
                    (!checkDeviceNeedAuth() || (checkDeviceNeedAuth() && mGetConfigComplete))) {
                startActivity(mIntent);
                AppActivityMgr.getInstance().finishActivity(this);
            }
    }

    /**
     * Called by the dispatcher when a permission is refused but the system may still ask again.
     */
    @OnPermissionDenied({"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})
    void onPermissionDenied() {
        LogUtils.e(TAG, "<onPermissionDenied> mPermissionsAllowed=" + mPermissionsAllowed);
        // 权限拒绝
        showPermissionErrorDialog();
    }

    /**
     * Called when a permission is refused and the system will not prompt for it again.
     */
    @OnNeverAskAgain({"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})
    void onPermissionNeverAskAgain() {
        LogUtils.e(TAG, "<onPermissionNeverAskAgain> mPermissionsAllowed=" + mPermissionsAllowed);
        // 权限拒绝 (不再提醒)
        showPermissionErrorDialog();

    }

    private void showPermissionErrorDialog() {
        if (mDenyDialogHasShow) {
            LogUtils.w(TAG, "<showPermissionErrorDialog> dialog has been showed");
            return;
        }

        // Turns off AutoSize density adaptation for this activity before the system dialog is
        // built.
        AutoSize.cancelAdapt(this);

        // The dialog cannot be cancelled, and OK finishes the splash without opening another
        // screen.
        new AlertDialog.Builder(this)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否全部打开")
                .show();
    }

    /**
     * 判断是否有摄像头权限
     *
     * @return true 已开启 false 未开启
     */
    public static boolean isHaveCameraPermission() {
        // Stays true unless opening or configuring the camera throws.
        boolean result = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            if (null == mCamera) {
                // Camera.open() returns null on a device with no back-facing camera, so camera 0
                // is tried instead.
                mCamera = Camera.open(0);
            }
            // Reading and writing the parameters forces real access. Any exception, including a
            // null camera, makes the result false.
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            result = false;
        } finally {
            // Released in finally so the camera is never left held, whatever the outcome.
            if (null != mCamera) {
                mCamera.release();
            }
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The splash timer is cancelled so a screen left early launches nothing.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        // Dismisses the privacy dialog if it is still showing, so its window is not left on a
        // destroyed activity.
        if (dialog_private_right != null)
            dialog_private_right.dismiss();
    }
}
