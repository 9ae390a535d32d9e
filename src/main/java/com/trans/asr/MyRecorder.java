/*
 * Singleton microphone recorder. Callers set a context, a RecordConfig, a file path and a
 * StatusListener, then call start. start checks the AudioRecord and runs record on a new thread
 * until stop is called, the time limit passes or a write fails. record writes little-endian 16-bit
 * samples to the file and posts most listener calls to the main looper. sendAsr uploads a finished
 * recording.
 */
package com.trans.asr;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Records PCM from the microphone into a file on a thread of its own and sends recordings to the
 * recognition service.
 */
public class MyRecorder {
	private static MyRecorder instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private RecordConfig recordConfig;
	private String recordFilePath;
	/**
	 * In milliseconds; record stops itself once this much time has passed since it began.
	 */
	private long maxRecordTime = 30000;
	private int volumeInterval = 200;
	private StatusListener statusListener;
	/**
	 * volatile because stop sets it on the caller's thread while the recording thread polls it.
	 */
	private volatile boolean recording = false;

	/**
	 * format 1 is raw PCM; channelConfig and encodingConfig are AudioFormat constants.
	 */
	public static class RecordConfig {
		private final int format;
		private final int sampleRate;
		private final int channelConfig;
		private final int encodingConfig;

		public RecordConfig(int format, int sampleRate, int channelConfig, int encodingConfig) {
			this.format = format;
			this.sampleRate = sampleRate;
			this.channelConfig = channelConfig;
			this.encodingConfig = encodingConfig;
		}
	}

	public static synchronized MyRecorder getInstance() {
		if (instance == null) {
			instance = new MyRecorder();
		}
		return instance;
	}

	public void setContect(Context context) {
		this.context = context;
	}

	public String getTmpPath(String name) {
		return new File(context.getCacheDir(), name + ".pcm").getAbsolutePath();
	}

	public void setRecordFilePath(String recordFilePath) {
		this.recordFilePath = recordFilePath;
	}

	public String getRecordFilePath() {
		return recordFilePath;
	}

	public MyRecorder setRecordConfig(RecordConfig recordConfig) {
		this.recordConfig = recordConfig;
		return this;
	}

	public MyRecorder setMaxRecordTime(long maxRecordTime) {
		this.maxRecordTime = maxRecordTime;
		return this;
	}

	public MyRecorder setVolumeInterval(int volumeInterval) {
		this.volumeInterval = volumeInterval;
		return this;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * recordConfig, recordFilePath and statusListener must be set before this call; a second call
	 * while recording does nothing.
	 */
	public void start() {
		if (recording) {
			return;
		}
		final int bufferSize = AudioRecord.getMinBufferSize(recordConfig.sampleRate, recordConfig.channelConfig,
				recordConfig.encodingConfig);
		final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, recordConfig.sampleRate,
				recordConfig.channelConfig, recordConfig.encodingConfig, bufferSize);
		// An AudioRecord that failed to initialize is released at once and reported as error code
		// 1 on the main thread.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			audioRecord.release();
			post(new Runnable() {
				public void run() {
					statusListener.onRecordError(1, "录音初始化失败");
				}
			});
			return;
		}
		recording = true;
		new Thread() {
			public void run() {
				// getMinBufferSize is in bytes, and halving it gives the number of 16-bit samples
				// in the same space; for example, 1280 bytes become 640 shorts.
				record(audioRecord, bufferSize / 2);
			}
		}.start();
	}

	public void stop() {
		recording = false;
	}

	private void record(AudioRecord audioRecord, int bufferShorts) {
		post(new Runnable() {
			public void run() {
				statusListener.onStartRecording();
			}
		});
		short[] buffer = new short[bufferShorts];
		byte[] bytes = new byte[bufferShorts * 2];
		long startTime = System.currentTimeMillis();
		long volumeTime = startTime;
		audioRecord.startRecording();
		try {
			OutputStream out = new FileOutputStream(recordFilePath);
			while (recording) {
				int read = audioRecord.read(buffer, 0, buffer.length);
				long now = System.currentTimeMillis();
				if (read > 0) {
					for (int i = 0; i < read; i++) {
						// Low byte first, then high byte: the sample 0x1234 is stored as 0x34,
						// 0x12.
						bytes[2 * i] = (byte) buffer[i];
						bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
					}
					out.write(bytes, 0, read * 2);
					// Called directly on the recording thread rather than posted, and given the
					// live buffer, which the next read overwrites.
					statusListener.onRecordData(buffer, read);
					// With the default 200 ms interval, volume is reported at most five times a
					// second.
					if (now - volumeTime >= volumeInterval) {
						volumeTime = now;
						final int volume = getVolume(buffer, read);
						post(new Runnable() {
							public void run() {
								statusListener.onVoiceVolume(volume);
							}
						});
					}
				}
				// Checked on every pass, even when read returned nothing, so the time limit still
				// applies without audio.
				if (now - startTime >= maxRecordTime) {
					recording = false;
				}
			}
			out.close();
			post(new Runnable() {
				public void run() {
					statusListener.onFileSaveSuccess(recordFilePath);
				}
			});
		} catch (final IOException e) {
			// Clears the flag so that a later start can run after a failed open or write.
			recording = false;
			post(new Runnable() {
				public void run() {
					statusListener.onFileSaveFailed(e.getMessage());
				}
			});
		} finally {
			// Runs on success and on failure, so the microphone is freed before onStopRecording is
			// posted.
			audioRecord.stop();
			audioRecord.release();
		}
		post(new Runnable() {
			public void run() {
				statusListener.onStopRecording();
			}
		});
	}

	/**
	 * The mean power of the samples in dB of a 16-bit sample: 0 for silence, about 90 at full scale.
	 */
	static int getVolume(short[] buffer, int size) {
		double sum = 0;
		for (int i = 0; i < size; i++) {
			// The int product cannot overflow: the largest is (-32768)^2 = 1073741824, below 2^31.
			sum += buffer[i] * buffer[i];
		}
		// Samples all at ±1000 give a mean of 1000000 and a volume of 60; a size of 0 makes the
		// mean NaN, which casts to 0.
		double mean = sum / size;
		return mean < 1 ? 0 : (int) (10 * Math.log10(mean));
	}

	/**
	 * Posted calls run in order, so onStartRecording comes before any volume report and
	 * onStopRecording comes last.
	 */
	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public byte[] getFileByte(String path) {
		try {
			// A missing or unreadable file gives an empty array, not an exception.
			return readAll(new FileInputStream(path));
		} catch (IOException e) {
			return new byte[0];
		}
	}

	/**
	 * Posts the recording to the recognition service and returns the text, or "" when it fails.
	 * Blocks: call it off the main thread.
	 */
	public String sendAsr(String url, String appKey, String appSecret, String lang, byte[] audio) {
		try {
			// appKey and appSecret are URL-encoded into the query, while lang is appended as
			// given.
			HttpURLConnection con = (HttpURLConnection) new URL(url + "?appKey=" + URLEncoder.encode(appKey, "UTF-8")
					+ "&appSecret=" + URLEncoder.encode(appSecret, "UTF-8") + "&lang=" + lang).openConnection();
			con.setConnectTimeout(8000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = con.getOutputStream();
			out.write(audio);
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			JSONObject result = JSON.parseObject(new String(readAll(con.getInputStream()), "UTF-8"));
			// A JSON code other than 0 counts as failure; a code-0 answer with no text field
			// returns null rather than "".
			if (result.getIntValue("code") != 0) {
				return "";
			}
			return result.getString("text");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
