/*
 * Listener for reading events: engine init failure, errors, end of reading, stopping and setting
 * changes. The ERROR_ constants define four numbered error codes.
 */
package com.quavetor.speakit.ttsplayer;

/**
 * 回調接口
 */
public interface OnReadListener {
    public static final int ERROR_TTS_INIT_FAILED = 0;
    public static final int ERROR_NOSUCHMODE = 1;
    public static final int ERROR_TEXTNULL = 2;
    public static final int ERROR_AUDIO_INIT_FAILED = 3;

    public void onInitEnginError(int iErrorCode);

    public void onError(int error);

    public void onReadEnd(boolean haveRead);

    public void onStop(int haveRead);

    public void onSettingChange();
}
