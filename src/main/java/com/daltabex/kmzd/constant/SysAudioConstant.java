package com.daltabex.kmzd.constant;

/**
 * The app's system sounds, assets played by VTAudioCtrl.playSysAudio.
 */
public class SysAudioConstant {
    public static final String SYS_BTN_EF_CLICK = "sys_btn_ef_click.mp3";
}
