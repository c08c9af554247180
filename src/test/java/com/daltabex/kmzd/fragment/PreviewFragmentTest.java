/*
 * Tests the reading screen BRMainU3dActivity2 and the PreviewFragment it hosts. The tests call the
 * engine callbacks the activity implements and drive VTAudioCtrl, then check the views. UI changes
 * are posted or delayed, so `idle(millis)` advances the main looper before each check. The library
 * list and the reading-record address come from the vt.libraries and vt.cloudURL system
 * properties, which are cleared after each test.
 */
package com.daltabex.kmzd.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.daltabex.kmzd.R;
import com.daltabex.kmzd.activity.BRMainU3dActivity2;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;
import com.visiontalk.vtbrsdk.audio.VTAudioCtrl;
import com.visiontalk.vtbrsdk.model.VTBRBookDataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    private BRMainU3dActivity2 activity;

    @Before
    public void startReadingScreen() {
        // the host's part: the media the app plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(BRMainU3dActivity2.class).setup().get();
        // Runs main-looper tasks that are already due, such as those posted while the screen was
        // set up.
        idle(0);
    }

    @After
    public void clearCloud() {
        System.clearProperty("vt.libraries");
        System.clearProperty("vt.cloudURL");
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the recognition result the screen receives, with a fixed author, publisher and cover
     * URL.
     */
    private void recognize(int bookId, String name) {
        VTBRBookDataModel model = new VTBRBookDataModel();
        model.bookId = bookId;
        model.bookInfo = new VTBRBookDataModel.BookInfo(name, "艾瑞·卡尔", "明天出版社", "http://localhost/cover.png");
        activity.onRecognizeResult(model);
    }

    /** The engine's part: the book's download, then reading with its page audio. */
    private void readBook() {
        // The order matters: the state code first, then page audio playing, then recognition, so
        // the play control shows the pause label.
        activity.onStateCode(3);
        VTAudioCtrl.getInstance().playPageAudio("/sdcard/book/page1.mp3");
        recognize(7, "好饿的毛毛虫和他的好朋友们");
    }

    @Test
    public void sdkCallbacksDriveTheScreen() {
        activity.onDownloadProgress(40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_download_state).getVisibility());
        assertEquals(40, ((ProgressBar) activity.findViewById(R.id.pb_download_progress)).getProgress());
        readBook();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_read_state).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_download_state).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_book_info).getVisibility());
        // A 13-character title is cut to its first 9 characters followed by "...", inside
        // book-title marks.
        assertEquals("《好饿的毛毛虫和他的...》", text(R.id.tv_bookName));
        assertEquals("出版社：明天出版社", text(R.id.tv_publisher));
        assertEquals("作　者：艾瑞·卡尔", text(R.id.tv_author));
        assertEquals("暂停", text(R.id.tv_play_ctrl));

        // onBookInfo for a different book id replaces the title. This 7-character title is shown
        // in full.
        activity.onBookInfo(new BookInfoEntity(8, "猜猜我有多爱你", "山姆·麦克布雷尼", "明天出版社", null));
        assertEquals("《猜猜我有多爱你》", text(R.id.tv_bookName));
    }

    @Test
    public void sameBookKeepsItsTexts() {
        readBook();
        // A second recognition with the same book id 7 leaves the shown title unchanged.
        recognize(7, "另一本书");
        assertEquals("《好饿的毛毛虫和他的...》", text(R.id.tv_bookName));
    }

    @Test
    public void playControlPausesOnlyWhilePlayingAndResumesOnlyWhenPaused() {
        View playCtrl = activity.findViewById(R.id.iv_play_ctrl);
        // Before any audio plays, a click leaves the label on pause.
        playCtrl.performClick();
        idle(600);
        assertEquals("暂停", text(R.id.tv_play_ctrl));

        readBook();
        playCtrl.performClick();
        // After the pause click the label changes and voice stops. The resume click comes 300 ms
        // later, 600 ms after the first click in looper time.
        idle(300);
        assertEquals("播放", text(R.id.tv_play_ctrl));
        assertFalse(VTAudioCtrl.getInstance().isVoicePlaying());

        idle(300);
        playCtrl.performClick();
        assertEquals("暂停", text(R.id.tv_play_ctrl));
        assertTrue(VTAudioCtrl.getInstance().isVoicePlaying());
    }

    @Test
    public void replayNeedsNetwork() {
        readBook();
        // Pausing first makes any restart by replay observable.
        activity.pauseAllAudio();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, replay leaves the audio paused; once the saved network is restored, it plays
        // again.
        shadowOf(cm).setActiveNetworkInfo(null);
        View replay = activity.findViewById(R.id.iv_replay);
        replay.performClick();
        idle(600);
        assertFalse(VTAudioCtrl.getInstance().isVoicePlaying());

        shadowOf(cm).setActiveNetworkInfo(online);
        replay.performClick();
        idle(300);
        assertTrue(VTAudioCtrl.getInstance().isVoicePlaying());
    }

    @Test
    public void bookResourceSelectorPostsThePick() {
        // With vt.libraries unset, getBookResourceLibraries finds no pairs and fails. idle(0)
        // delivers the posted failure, which shows the toast.
        activity.findViewById(R.id.ll_select_book_resource).performClick();
        idle(0);
        assertEquals("暂无可选的书库", ShadowToast.getTextOfLatestToast());

        // The property is parsed at each call, so it must be set before the next fetch; 600 ms
        // pass before the click.
        System.setProperty("vt.libraries", "1:绘本馆,2:英语馆");
        idle(600);
        activity.findViewById(R.id.ll_select_book_resource).performClick();
        idle(0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Index 1 is the second pair, "2:英语馆", so its name becomes the selected library.
        shadowOf(dialog).clickOnItem(1);
        idle(0);
        assertEquals("英语馆", text(R.id.tv_book_resource));
    }

    @Test
    public void activationIconFollowsPreferences() {
        // A fresh environment has no activation preferences, so the icon shows and tapping it
        // opens the not-activated alert.
        View activation = activity.findViewById(R.id.iv_activation);
        assertEquals(View.VISIBLE, activation.getVisibility());
        activation.performClick();
        assertEquals("设备尚未激活，请先激活", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.getSharedPreferences("kmzd", Context.MODE_PRIVATE).edit()
                .putBoolean("app_auth_flag", true).putString("license", "license-of-this-device").commit();
        // Visibility is decided from the preferences when the screen is set up, so a new activity
        // is needed to see the change.
        activity = Robolectric.buildActivity(BRMainU3dActivity2.class).setup().get();
        idle(0);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_activation).getVisibility());
    }

    @Test
    public void readingRecordDialogShowsItsUrlAsQrCode() throws Exception {
        // getReadRecordQRUrl appends "/readRecord?deviceId=" and the ANDROID_ID to this base
        // address.
        System.setProperty("vt.cloudURL", "http://localhost:8080");
        activity.findViewById(R.id.iv_readRecord).performClick();
        idle(0);
        // The dialog fragment lives in PreviewFragment's child fragment manager, not the
        // activity's.
        DialogFragment dialog = (DialogFragment) ((androidx.fragment.app.Fragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PreviewFragment")).getChildFragmentManager().findFragmentByTag("ReadRecordDialogFragment");
        ImageView qrCode = (ImageView) shadowOf((AlertDialog) dialog.getDialog()).getView();
        Bitmap bitmap = ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The QR bitmap is decoded back to text with ZXing. The device id can vary, so only the
        // prefix is checked.
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertTrue(url, url.startsWith("http://localhost:8080/readRecord?deviceId="));
    }
}
