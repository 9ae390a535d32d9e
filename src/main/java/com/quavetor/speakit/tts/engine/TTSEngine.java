/*
 * Declares the native entry points of the hwTTS library. The static initializer loads that library
 * and then calls initIDs, once per class load. hwTTSInit takes a LongInt session holder, and the
 * other session calls take a long session handle.
 */
package com.quavetor.speakit.tts.engine;

import android.content.res.AssetManager;

/**
 * 引擎接口封裝類
 */
public class TTSEngine {
    /**
     * Zero is the no-error return code.
     */
    final public static int hwTTS_ERR_NONE = 0;
    final public static int PARAM_READ_PITCH = 1;
    final public static int PARAM_READ_SPEED = 2;
    final public static int PARAM_READ_VOICE = 3;
    final public static int PARAM_CUT_BY_BACKSPACE = 4;
    final public static int PARAM_LANG_MODE = 5;

    private static native void initIDs();

    public static native void sttsPlay(int size, byte[] sound);

    static {
        System.loadLibrary("hwTTS");

        // This must run after loadLibrary, because a native method cannot be bound before its
        // library is loaded.
        initIDs();
    }

    public static final native int hwTTSInit(AssetManager assetManager, String szMandLibPath,
            String szEngLibPath, String szLicensePath, LongInt hSession);

    public static final native float hwTTSGetLibVersion();

    public static final native int hwTTSSetInputTextCB(long hSession, ITTSInputTextProc objCB);

    public static final native int hwTTSSetOutputVoiceCB(long hSession, ITTSOutputVoiceProc objCB);

    public static final native int hwTTSSetParam(long hSession, int nWParam, long nLParam);

    public static final native int hwTTSSynthesize(long hSession);

    public static final native int hwTTSSynthStop(long hSession);

    public static final native int hwTTSEnd(long hSession);

}
