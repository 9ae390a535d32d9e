package com.trans.asr;

/**
 * What MyRecorder reports while it records. All but onRecordData arrive on the main thread.
 */
public interface StatusListener {
	void onStartRecording();

	void onRecordData(short[] data, int size);

	/**
	 * @param volume the level in dB, about 30 (quiet) to 90 (full scale)
	 */
	void onVoiceVolume(int volume);

	void onRecordError(int code, String errorMsg);

	void onFileSaveFailed(String error);

	void onFileSaveSuccess(String fileUri);

	void onStopRecording();
}
