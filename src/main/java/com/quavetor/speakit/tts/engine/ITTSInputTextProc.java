/*
 * Callback passed to hwTTSSetInputTextCB; it gets a byte holder and a size holder and returns an
 * int.
 */
package com.quavetor.speakit.tts.engine;

public interface ITTSInputTextProc {

    int callBackProc(ByteBuffer buffer, LongInt nSize);

}
