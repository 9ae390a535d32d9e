/*
 * Callback passed to hwTTSSetOutputVoiceCB; it gets a user-data value, a byte holder and a size.
 */
package com.quavetor.speakit.tts.engine;

public interface ITTSOutputVoiceProc {

	int callBackProc(long nUserData, ByteBuffer pVoice, long nSize);

}
