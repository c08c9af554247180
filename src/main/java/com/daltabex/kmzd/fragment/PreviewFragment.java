/*
 * Runs the camera-preview screen of the reading flow. It switches among three panels (no book,
 * downloading, reading) as the host activity calls the IMainActivityListener methods. The
 * play/pause and replay buttons post delayed messages to an inner Handler, which then pauses or
 * replays audio. The play state lives as a tag on the play button. LiveDataBus events update the
 * chosen book-resource label and the activation icon. In portrait, the background, preview surface
 * and selector are sized after layout from the background bitmap's proportions. The host is cast
 * to BRMainU3dActivity2 and BRBaseActivity, so it must be both.
 */
package com.daltabex.kmzd.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.visiontalk.basesdk.VTBaseSDKManager;
import com.visiontalk.basesdk.service.basecloud.entity.BookInfoEntity;
import com.visiontalk.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.visiontalk.vtbrsdk.VTBRSDKManager;
import com.visiontalk.vtbrsdk.audio.VTAudioCtrl;
import com.visiontalk.vtbrsdk.model.VTBRBookDataModel;
import com.daltabex.kmzd.R;
import com.daltabex.kmzd.activity.BRBaseActivity;
import com.daltabex.kmzd.activity.BRMainU3dActivity2;
import com.daltabex.kmzd.audiotips.ClickAudioListener;
import com.daltabex.kmzd.constant.SysAudioConstant;
import com.daltabex.kmzd.feature.MobEventRecord;
import com.daltabex.kmzd.fragment.dialog.BookSearchDialogFragment;
import com.daltabex.kmzd.fragment.dialog.FreeBookDialogFragment;
import com.daltabex.kmzd.fragment.dialog.ReadRecordDialogFragment;
import com.daltabex.kmzd.listener.IMainActivityListener;
import com.daltabex.kmzd.preview.VTCameraPreview;
import com.daltabex.kmzd.utils.AntiShakeUtils;
import com.daltabex.kmzd.utils.GlideUtils;
import com.daltabex.kmzd.utils.LiveDataBus;
import com.daltabex.kmzd.utils.LogUtils;
import com.daltabex.kmzd.utils.NetworkMonitor;
import com.daltabex.kmzd.utils.ProtectEyeModuleUtils;
import com.daltabex.kmzd.utils.ScreenUtil;
import com.daltabex.kmzd.view.FitHeightTextView;

import java.lang.ref.WeakReference;

public class PreviewFragment extends BaseFragment implements IMainActivityListener, View.OnClickListener {
    public final static String TAG = "PreviewFragment";

    /**
     * Message codes handled by AudioDelayHandler; 1 and 2 come from button clicks after 300 ms, 3
     * from shouldShowView.
     */
    public final static int HANDLER_AUDIO_DELAY = 1;
    public final static int HANDLER_AUDIO_PAUSE = 2;
    public final static int HANDLER_SHOW_QR_VIEW = 3;
    private static final int HANDLER_UPLOAD_LOG = 4;

    /**
     * Play-button states stored with setTag and compared with ==, i.e. by reference, so the tag
     * must always be set from these constants; a null tag means neither pause nor resume will act.
     */
    public final static Integer TAG_PLAY = 1;
    public final static Integer TAG_RESUMED = 2;
    public final static Integer TAG_PAUSED = 3;

    private VTCameraPreview svPreview;
    private ImageView ivCoverImage;

    private ImageView ivPlayCtrl;
    private TextView tvPlayCtrl;

    private ImageView ivActivation;//激活

    private RelativeLayout llSelectBookResource;//选书

    private ImageView ivRePlay;

    private BookSearchDialogFragment mBookSearchDialog;

    private FreeBookDialogFragment mFreeBookDialog;
    private ImageView ivReadRecord;
    private ReadRecordDialogFragment mReadRecordDialog;
    private LinearLayout llNoBookState;
    private LinearLayout llDownloadState;
    private ProgressBar pbDownloadProgress;
    private LinearLayout llReadState;
    private LinearLayout llBookInfo;
    private FitHeightTextView tvBookName;
    private FitHeightTextView tvPublisher;
    private FitHeightTextView tvAuthor;

    private FrameLayout flPreviewMain;

    private ImageView ivPreViewBg;

    private TextView tvBookResource;

    private NetworkMonitor networkMonitor;

    private VTBRSDKManager mVTBRSDKManager;

    /**
     * Created in onCreate and emptied in onDestroy; every delayed button action passes through it.
     */
    private AudioDelayHandler handler;

    /**
     * Last visibility requested for the activation icon, kept so showView can apply it even if the
     * view did not exist when the request came; starts hidden.
     */
    private int activateVisibility = View.GONE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so shouldShowView, called from initView on older platforms,
        // finds a non-null handler.
        handler = new AudioDelayHandler(getActivity());
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_fragment, container, false);
        // Views are bound before the LiveData observers are registered, because
        // refreshBookResource and onVisibility write to those views.
        initView(view);
        initLiveData();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both objects are set only here, after the view exists; until then replayAudio returns at
        // once because the SDK manager is null.
        networkMonitor = new NetworkMonitor(mActivity);
        mVTBRSDKManager = ((BRMainU3dActivity2) mActivity).getVTBRSDKManager();
        ((BRBaseActivity) mActivity).setActivityListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initView(View view) {
        mReadRecordDialog = new ReadRecordDialogFragment();
        mFreeBookDialog = new FreeBookDialogFragment();
        mBookSearchDialog = new BookSearchDialogFragment();

        flPreviewMain = view.findViewById(R.id.fl_preview_main);

        ivPreViewBg = view.findViewById(R.id.iv_preview_bg);

        svPreview = view.findViewById(R.id.sv_preview);
        // The host activity supplies the surface callback, so the fragment works only inside
        // BRMainU3dActivity2.
        svPreview.setSurfaceStateCallback(((BRMainU3dActivity2) mActivity).getSurfaceStateCallback());
        llSelectBookResource = view.findViewById(R.id.ll_select_book_resource);
        tvBookResource = view.findViewById(R.id.tv_book_resource);
        llSelectBookResource.setOnClickListener(v -> {
            // Repeated taps are dropped by AntiShakeUtils; a valid tap plays the click sound and
            // asks the activity for the list of book resources.
            if (!AntiShakeUtils.isInvalidClick(v)) {
                if (getActivity() instanceof BRMainU3dActivity2) {
                    VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                    ((BRMainU3dActivity2) getActivity()).getListBookResource();
                }
            }
        });

        ivActivation = view.findViewById(R.id.iv_activation);
        ivActivation.setOnClickListener(v -> {
            if (getActivity() instanceof BRMainU3dActivity2) {
                ((BRMainU3dActivity2) getActivity()).showExpiredDialog(false);
            }
        });

        llNoBookState = view.findViewById(R.id.ll_no_book_state);

        llDownloadState = view.findViewById(R.id.ll_download_state);
        pbDownloadProgress = view.findViewById(R.id.pb_download_progress);

        llReadState = view.findViewById(R.id.ll_read_state);
        ivPlayCtrl = view.findViewById(R.id.iv_play_ctrl);
        ivRePlay = view.findViewById(R.id.iv_replay);
        tvPlayCtrl = view.findViewById(R.id.tv_play_ctrl);

        ivRePlay.setOnClickListener(this);
        ivPlayCtrl.setOnClickListener(this);

        llBookInfo = view.findViewById(R.id.ll_book_info);
        tvBookName = view.findViewById(R.id.tv_bookName);
        tvPublisher = view.findViewById(R.id.tv_publisher);
        tvAuthor = view.findViewById(R.id.tv_author);
        ivCoverImage = view.findViewById(R.id.iv_cover_image);

        //左耳朵
        initLeftEarView(view.findViewById(R.id.ll_left_ear_container));

        ivReadRecord = view.findViewById(R.id.iv_readRecord);
        // The button stays disabled until showReadRecordDialog re-enables it on each of its return
        // paths, so fast taps cannot open the dialog twice.
        ivReadRecord.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                ivReadRecord.setEnabled(false);
                showReadRecordDialog();
            }
        });
        // The resizing that follows the background image is applied only in portrait; landscape
        // keeps the XML layout.
        if (!ScreenUtil.isLand(getContext())) {
            handleImageView();
        }

        // Starts with the no-book panel, which also hides book info and clears the play tag.
        showNoBookState();
        // Below API 23 the activation icon visibility is applied through a handler message; it
        // stays GONE unless DATA_BUS_ACTIVE_VIEW has already set activateVisibility.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            shouldShowView();
        }
    }

    private void initLiveData() {
        // Observers are bound to this fragment's lifecycle, so they stop when it is destroyed.
        LiveDataBus.get().with("DATA_BUS_REFRESH_BOOK", BookResourceLibraryInfoEntity.class).observe(this, this::refreshBookResource);
        LiveDataBus.get().with("DATA_BUS_ACTIVE_VIEW", Boolean.class).observe(this, aBoolean -> {
            if (aBoolean) {
                this.onVisibility(View.VISIBLE);
            } else {
                this.onVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (AntiShakeUtils.isInvalidClick(view)) return;
        // The disable/enable pair covers only this synchronous block; the real pause or replay
        // runs 300 ms later from the handler.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.iv_play_ctrl://控制播放和暂停
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                // While audio plays, a pause is scheduled; otherwise only a PAUSED tag leads to
                // resume, so with a null or PLAY tag and no audio the tap does nothing but play
                // the click sound.
                if (VTAudioCtrl.getInstance().isVoicePlaying()) {
                    handler.sendEmptyMessageDelayed(HANDLER_AUDIO_PAUSE, 300);
                } else {
                    if (ivPlayCtrl.getTag() == TAG_PAUSED) {
                        actionResume();
                    }
                }
                break;
            case R.id.iv_replay://重听
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
                handler.sendEmptyMessageDelayed(HANDLER_AUDIO_DELAY, 300);
                break;
        }
        view.setEnabled(true);
    }

    public void onVisibility(int visibility) {
        LogUtils.d(TAG, "visibility：" + (visibility == View.VISIBLE));
        // Stored first so that, if ivActivation is still null, a later showView call can apply it.
        activateVisibility = visibility;
        showView();
    }

    public void showView() {
        if (ivActivation != null) {
            ivActivation.setVisibility(activateVisibility);
        }
    }

    public void shouldShowView() {
        if (handler != null) {
            handler.sendEmptyMessage(HANDLER_SHOW_QR_VIEW);
        }
    }

    private void handleImageView() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth/outHeight without allocating pixels; the same options
        // object is reused for the real decode.
        option.inJustDecodeBounds = true;
        decodeResource(getContext().getResources(), R.mipmap.preview_bg_window_dog, option);

        float out_width = option.outWidth;
        float out_height = option.outHeight;

        // Runs after layout so getMeasuredHeight returns the real container height.
        flPreviewMain.post(() -> {
            int flHeight = flPreviewMain.getMeasuredHeight();
            // Example: a 610×460 bitmap in a container 920 px high gives scale 2 and bgWidth 1220.
            float scale = flHeight / out_height;
            //根据flHeight和scale以及bgWidth和bgWindowWidth-Height三者之间的关系算出来的.

            int bgWidth = (int) (out_width * scale);
            option.inJustDecodeBounds = false;// 开启解码
            Bitmap bitmap = decodeResource(getContext().getResources(), R.mipmap.preview_bg_window_dog, option);
            ivPreViewBg.setImageBitmap(bitmap);
            LogUtils.d(TAG, "" + flHeight);
            int screenWidth = ScreenUtil.getScreenWidth(getContext());

            // With screenWidth 1080 and bgWidth 1220: leftMargin = (1080 − 1120) / 2 = −20 and
            // rightMargin = −20 − 100 = −120, so the image can overflow both screen edges.
            int bg_leftMargin = (int) ((screenWidth - bgWidth * 0.91803277f) / 2);
            FrameLayout.LayoutParams bgLp = (FrameLayout.LayoutParams) ivPreViewBg.getLayoutParams();
            bgLp.leftMargin = bg_leftMargin;
            bgLp.rightMargin = (int) (bg_leftMargin - bgWidth * 0.08196721f);
            bgLp.width = bgWidth;
            bgLp.height = flHeight;
            ivPreViewBg.setLayoutParams(bgLp);

            // With zero margins and flHeight 920 this is 699.99… truncated to 699; the surface
            // width in that example is 1220 × 0.73770493 = 900.
            int preViewHeight = (int) (bgLp.topMargin + flHeight * 0.76086956f + bgLp.bottomMargin);
            FrameLayout.LayoutParams preViewSvLp = (FrameLayout.LayoutParams) svPreview.getLayoutParams();
            preViewSvLp.width = (int) (bgWidth * 0.73770493f);
            preViewSvLp.height = preViewHeight;
            svPreview.setLayoutParams(preViewSvLp);


            // For flHeight 920 the selector's top margin becomes 833.
            int selectBookResourceMarginTop = (int) (bgLp.topMargin + flHeight * 0.905788f);
            FrameLayout.LayoutParams selectBookResourceLp = (FrameLayout.LayoutParams) llSelectBookResource.getLayoutParams();
            selectBookResourceLp.topMargin = selectBookResourceMarginTop;
            llSelectBookResource.setLayoutParams(selectBookResourceLp);
        });

        llBookInfo.post(() -> {
            int height = llBookInfo.getMeasuredHeight();
            // Example: a measured height of 150 gives 719 px; if that is under the screen width
            // minus 15 dp per side (990 on a 1080 px screen at density 3), the width becomes 719
            // and the side margins are cleared, otherwise the XML width is kept.
            int bookNameWidth = (int) (height * 4.7977786f);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) llBookInfo.getLayoutParams();
            if (bookNameWidth < ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 15) * 2) {
                lp.width = bookNameWidth;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            }
            llBookInfo.setLayoutParams(lp);
        });

    }

    //很多地方都要解析同样的方法，可以只写一个帮助我们解析。
    private Bitmap decodeResource(Resources res, int id, BitmapFactory.Options option) {
        TypedValue value = new TypedValue();
        res.getValue(id, value, true);
        // The target density is set to the resource's own density, so BitmapFactory does no
        // density scaling and the sizes are the file's pixel dimensions.
        option.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(res, id, option);
    }

    @Override
    public void notifyUIChange(int param, int what) {
        LogUtils.d(TAG, "index=" + param + ", type=" + what);
        // what −3 treats param as a download percentage; what −2 treats param as a status code.
        // Any other what value is ignored.
        switch (what) {
            case -3:
                showDownloadState();
                LogUtils.d(TAG, "progress=" + param);
                LogUtils.d(TAG, "check1=" + llDownloadState.getVisibility());
                pbDownloadProgress.setProgress(param);
                break;
            case -2:
                if (param == 3) {
                    resetPlayCtrl();
                    // resetPlayCtrl cleared the tag, so setting TAG_PLAY afterwards is what lets
                    // the next tap pause.
                    ivPlayCtrl.setTag(TAG_PLAY);
                    showReadState();
                }
                // 8000 is forwarded as 8000L and 8 or 8001 as 0L to DATA_BUS_SIGNAL; other codes
                // post nothing.
                if (param == 8000) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(8000L);
                } else if ((param == 8 || param == 8001)) {
                    LiveDataBus.get().with("DATA_BUS_SIGNAL").postValue(0L);
                }
                break;
        }
    }

    @Override
    public void notifyResetPlayCtrl() {
        resetPlayCtrl();
    }

    /**
     * Each show*State method leaves exactly one of the three state panels visible.
     */
    private void showDownloadState() {
        llDownloadState.setVisibility(View.VISIBLE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showReadState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.VISIBLE);
        llNoBookState.setVisibility(View.GONE);
    }

    private void showNoBookState() {
        llDownloadState.setVisibility(View.GONE);
        llReadState.setVisibility(View.GONE);
        llNoBookState.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the book-info row's space in the layout.
        llBookInfo.setVisibility(View.INVISIBLE);
        resetPlayCtrl();
    }

    private void resetPlayCtrl() {
        // Returns quietly when called before initView has bound the views.
        if (ivPlayCtrl == null) return;
        ivPlayCtrl.setTag(null);
        ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
        tvPlayCtrl.setText("暂停");
    }

    private void actionPause() {
        // Pausing is allowed only from PLAY or RESUMED; it flips the icon to play, records event
        // 1001 and pauses all audio through the activity.
        if (ivPlayCtrl.getTag() != null && (ivPlayCtrl.getTag() == TAG_PLAY || ivPlayCtrl.getTag() == TAG_RESUMED)) {
            ivPlayCtrl.setTag(TAG_PAUSED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_play);
            tvPlayCtrl.setText("播放");
            //打点【播放语音与暂停】
            MobEventRecord.recordEvent(getContext(), 1001, MobEventRecord.MobEventState.CLICK);
            ((BRBaseActivity) mActivity).pauseAllAudio();
        }
    }

    private void actionResume() {
        // Resume is allowed only from PAUSED, so repeated resumes do nothing.
        if (ivPlayCtrl.getTag() != null && ivPlayCtrl.getTag() == TAG_PAUSED) {
            ivPlayCtrl.setTag(TAG_RESUMED);
            ivPlayCtrl.setImageResource(R.mipmap.ic_pause);
            tvPlayCtrl.setText("暂停");
            //打点【播放语音与暂停】
            MobEventRecord.recordEvent(getContext(), 1002, MobEventRecord.MobEventState.CLICK);
            ((BRBaseActivity) mActivity).resumeAllAudio();
        }
    }

    //重听
    private void replayAudio() {
        // Does nothing before onActivityCreated has set the manager or while the network is down.
        if (mVTBRSDKManager == null || !networkMonitor.checkNetworkAvailable()) {
            return;
        }
        VTAudioCtrl.getInstance().replayPageAudio();
        MobEventRecord.recordEvent(getContext(), R.id.iv_replay, MobEventRecord.MobEventState.CLICK);
        // Clearing the tag leaves play/pause inert until notifyUIChange delivers status 3 again.
        resetPlayCtrl();
    }

    @Override
    public void notifyRecognizeResult(VTBRBookDataModel vtBRBookDataModel) {
        // A model without bookInfo leaves the panels unchanged.
        if (vtBRBookDataModel != null && llBookInfo != null) {
            if (vtBRBookDataModel.bookInfo != null) {
                llBookInfo.setVisibility(View.VISIBLE);
                updateBookInfo(vtBRBookDataModel.bookId, vtBRBookDataModel.bookInfo.getThumbnailCoverImage(), vtBRBookDataModel.bookInfo.getBookName(), vtBRBookDataModel.bookInfo.getAuthor(), vtBRBookDataModel.bookInfo.getPublisher());
                llNoBookState.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void notifyBookInfo(BookInfoEntity bookInfo) {
        // bookInfo is dereferenced without a check, so callers must pass a non-null entity.
        updateBookInfo(bookInfo.getBookId(), bookInfo.getThumbnailCoverImage(), bookInfo.getName(), bookInfo.getAuthor(), bookInfo.getPublisher());
    }

    private void updateBookInfo(int bookId, String thumbnailCoverImage, String bookName, String author, String publisher) {
        // The tag caches the book shown last; the Integer is unboxed for !=, so a repeat
        // notification for the same bookId skips reloading text and cover.
        Integer tag = (Integer) llBookInfo.getTag();
        if (tag == null || tag != bookId) {
            llBookInfo.setTag(bookId);
            tvBookName.setText(generateBookName(getResources().getString(R.string.book_name, bookName), 10));
            tvPublisher.setText(getString(R.string.publisher, publisher));
            handleString(getString(R.string.author, author), tvAuthor);
            GlideUtils.getInstance().loadCircleBitmap(getContext(), ivCoverImage, thumbnailCoverImage, 4);
            // Posted so the publisher text has been fitted first; the author line then uses that
            // same size.
            tvPublisher.post(() -> {
                float trySize = tvPublisher.getTrySize();
                tvAuthor.setTextHeight(trySize);
            });
        }
    }

    //根据书名长度设置这里是几个字
    private String generateBookName(String bookName, int length) {
        StringBuilder stringBuilder = new StringBuilder();
        // Length counts the whole formatted string: with limit 10, a 14-character string keeps its
        // first 10 characters plus "...》", while exactly 10 characters are kept whole.
        if (bookName.length() > length) {
            stringBuilder.append(bookName.substring(0, length)).append("...》");
        } else {
            stringBuilder.append(bookName);
        }
        return stringBuilder.toString();
    }


    //处理带《所有带“《》”的字符串
    private void handleString(String originalText, TextView textView) {
        SpannableString spannableString = new SpannableString(originalText);
        ForegroundColorSpan transparentSpan = new ForegroundColorSpan(getResources().getColor(R.color.full_transparent));  //透明
        // Makes the character at index 1 transparent; the string needs at least two characters, or
        // setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(transparentSpan, 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }

    public void refreshBookResource(BookResourceLibraryInfoEntity entity) {
        // A null entity leaves the previous label and visibility in place.
        if (entity != null) {
            llSelectBookResource.setVisibility(View.VISIBLE);
            if (tvBookResource != null) {
                tvBookResource.setText(entity.getName());
            }
        }
    }

    private void initLeftEarView(View vEarContainer) {
        LinearLayout llLeftEarEmpty = vEarContainer.findViewById(R.id.ll_left_ear_empty);
        RelativeLayout rlLeftEarHht = vEarContainer.findViewById(R.id.rl_left_ear_hht);
        // Only the empty variant of the left-ear container is ever shown.
        rlLeftEarHht.setVisibility(View.GONE);
        llLeftEarEmpty.setVisibility(View.VISIBLE);
    }

    private void showBookSearchDialog(View v) {
        // Unlike the other dialogs, this one uses the fragment's own FragmentManager, not the
        // child manager.
        mBookSearchDialog.show(getFragmentManager(), BookSearchDialogFragment.class.getSimpleName());
    }

    private void showReadRecordDialog() {
        // The eye-protection window is touched before the checks, so every tap counts even when no
        // dialog opens.
        ProtectEyeModuleUtils.getInstance().touchWindow(mActivity, null);
        if (mReadRecordDialog == null) {
            ivReadRecord.setEnabled(true);
            return;
        }

        // isAdded keeps a second tap from showing the same dialog instance again.
        if (mReadRecordDialog.isAdded()) {
            ivReadRecord.setEnabled(true);
            return;
        }

        String readRecordQRUrl = VTBaseSDKManager.getInstance().getReadRecordQRUrl();
        mReadRecordDialog.show(getChildFragmentManager(), "ReadRecordDialogFragment", readRecordQRUrl);
        ivReadRecord.setEnabled(true);
    }

    private void showFreeBookDialog() {
        ProtectEyeModuleUtils.getInstance().touchWindow(mActivity, null);
        if (mFreeBookDialog == null) {
            return;
        }

        // Same guards as the read-record dialog, with no button to re-enable.
        if (mFreeBookDialog.isAdded()) {
            return;
        }

        mFreeBookDialog.show(getChildFragmentManager(), "FreeBookDialogFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending pause/replay/show messages so none runs after the fragment is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Messages act only while the weakly held activity is still reachable; as an inner class it
     * calls the fragment's methods directly.
     */
    public class AudioDelayHandler extends Handler {
        private WeakReference<Activity> weakReference;

        private AudioDelayHandler(Activity activity) {
            this.weakReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case HANDLER_AUDIO_DELAY: {
                        replayAudio();
                    }
                    break;
                    case HANDLER_AUDIO_PAUSE:
                        actionPause();
                        break;
                    case HANDLER_SHOW_QR_VIEW:
                        showView();
                        break;
                }
            }
        }
    }
}
