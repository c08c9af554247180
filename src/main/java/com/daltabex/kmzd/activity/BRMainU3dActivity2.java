/*
 * Creates the book SDK manager, with this activity as both context and callback, and on first
 * creation puts a PreviewFragment over the content view. getVTBRSDKManager and
 * getSurfaceStateCallback expose the manager and a surface callback that starts and stops the SDK
 * preview as the preview surface appears and goes. Each onStart posts the activation state on the
 * LiveDataBus. getListBookResource and showExpiredDialog show dialogs for library choice and
 * activation.
 */
package com.daltabex.kmzd.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.daltabex.kmzd.fragment.PreviewFragment;
import com.daltabex.kmzd.preview.VTCameraPreview;
import com.daltabex.kmzd.utils.LiveDataBus;
import com.daltabex.kmzd.utils.SharedPrefsUtil;
import com.visiontalk.basesdk.VTBaseSDKManager;
import com.visiontalk.basesdk.service.basecloud.callback.BookResourceLibraryCallback;
import com.visiontalk.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.visiontalk.vtbrsdk.VTBRSDKManager;

import java.util.List;

/**
 * The main reading screen: the book SDK's camera preview and its results in PreviewFragment.
 */
public class BRMainU3dActivity2 extends BRBaseActivity {
    private VTBRSDKManager mVTBRSDKManager;

    /**
     * Reads mVTBRSDKManager only when the surface events fire, by which time onCreate has set it;
     * the field is final, so every getter call returns this same instance.
     */
    private final VTCameraPreview.SurfaceStateCallback mSurfaceStateCallback = new VTCameraPreview.SurfaceStateCallback() {
        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            mVTBRSDKManager.startPreview(holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mVTBRSDKManager.stopPreview();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
        // The activity is passed twice: once as the context and once as the VTBRSDKCallback that
        // BRBaseActivity implements.
        mVTBRSDKManager = new VTBRSDKManager(this, this);
        // On recreation the fragment manager restores PreviewFragment by itself, so a new one is
        // added only on the first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PreviewFragment(), PreviewFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The device counts as not activated when the auth flag is false or the license is empty;
        // with fresh preferences both defaults hold, so true is posted.
        boolean notActivated = !SharedPrefsUtil.getAppAuthFlag(this) || TextUtils.isEmpty(SharedPrefsUtil.getLicense(this));
        // Posted on every onStart, so a value that changed while the screen was stopped is seen
        // again on return; postValue delivers it later on the main thread.
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW").postValue(notActivated);
    }

    public VTBRSDKManager getVTBRSDKManager() {
        return mVTBRSDKManager;
    }

    public VTCameraPreview.SurfaceStateCallback getSurfaceStateCallback() {
        return mSurfaceStateCallback;
    }

    /**
     * Lists the cloud's book-resource libraries; the picked one goes to DATA_BUS_REFRESH_BOOK.
     */
    public void getListBookResource() {
        VTBaseSDKManager.getInstance().getBookResourceLibraries(new BookResourceLibraryCallback() {
            @Override
            public void onGetBookResourceLibrarySuccess(List<BookResourceLibraryInfoEntity> libraries) {
                // Names are copied in list order, so the index that the dialog reports maps back
                // to the same library; an empty list gives a dialog with no items.
                String[] names = new String[libraries.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = libraries.get(i).getName();
                }
                // The picked library entity itself, not its name, is posted under
                // DATA_BUS_REFRESH_BOOK.
                new AlertDialog.Builder(BRMainU3dActivity2.this)
                        .setTitle("选择书库")
                        .setItems(names, (dialog, which) ->
                                LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK").postValue(libraries.get(which)))
                        .show();
            }

            @Override
            public void onGetBookResourceLibraryFail(int code, String msg) {
                // Every failure, whatever its code, shows the same toast.
                Toast.makeText(BRMainU3dActivity2.this, "暂无可选的书库", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * expired true says the activation has expired; false says the device is not yet activated.
     * The OK button has no listener, so it only closes the dialog.
     */
    public void showExpiredDialog(boolean expired) {
        new AlertDialog.Builder(this)
                .setMessage(expired ? "设备激活已过期，请重新激活" : "设备尚未激活，请先激活")
                .setPositiveButton("确定", null)
                .show();
    }
}
