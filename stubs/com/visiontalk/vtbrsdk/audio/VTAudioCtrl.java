/*
 * Stand-in for the book SDK and its cloud (not to be had here): see VTBaseSDKManagerExt.
 */
package com.visiontalk.vtbrsdk.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's sounds: the app's system sounds (assets) and the page audio.
 */
public class VTAudioCtrl {
    private static final String TAG = "VTAudioCtrl";
    private static final VTAudioCtrl INSTANCE = new VTAudioCtrl();
    private final List<MediaPlayer> mPausedPlayers = new ArrayList<>();
    private Context mContext;
    private MediaPlayer mSysPlayer;
    private MediaPlayer mPagePlayer;
    private String mPageAudio;

    public static VTAudioCtrl getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void playSysAudio(String asset) {
        release(mSysPlayer);
        mSysPlayer = new MediaPlayer();
        try (AssetFileDescriptor afd = mContext.getAssets().openFd(asset)) {
            mSysPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mSysPlayer.prepare();
            mSysPlayer.start();
        } catch (IOException e) {
            Log.w(TAG, "playSysAudio " + asset, e);
        }
    }

    /**
     * The engine's side: plays the audio of the recognised page.
     */
    public void playPageAudio(String path) {
        mPageAudio = path;
        replayPageAudio();
    }

    public void replayPageAudio() {
        if (mPageAudio == null) {
            return;
        }
        release(mPagePlayer);
        mPagePlayer = new MediaPlayer();
        try {
            mPagePlayer.setDataSource(mPageAudio);
            mPagePlayer.prepare();
            mPagePlayer.start();
        } catch (IOException e) {
            Log.w(TAG, "playPageAudio " + mPageAudio, e);
        }
    }

    public boolean isVoicePlaying() {
        return mPagePlayer != null && mPagePlayer.isPlaying();
    }

    public void pauseAllAudio() {
        for (MediaPlayer player : new MediaPlayer[]{mSysPlayer, mPagePlayer}) {
            if (player != null && player.isPlaying()) {
                player.pause();
                mPausedPlayers.add(player);
            }
        }
    }

    public void resumeAllAudio() {
        for (MediaPlayer player : mPausedPlayers) {
            player.start();
        }
        mPausedPlayers.clear();
    }

    private void release(MediaPlayer player) {
        if (player != null) {
            mPausedPlayers.remove(player);
            player.release();
        }
    }
}
