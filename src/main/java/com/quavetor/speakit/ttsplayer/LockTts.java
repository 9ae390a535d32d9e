/*
 * Shares static locks: two CountLock objects, one for stopping and one for playing, plus a plain
 * monitor object.
 */
package com.quavetor.speakit.ttsplayer;

/**
 * TTS播放與停止的同步鎖
 */
public class LockTts {
    protected static final CountLock stopLock = new CountLock();
    protected static final CountLock playLock = new CountLock();
    protected static final Object TTSEnginLock = new Object();
}
