/*
 * byte2File writes bytes to a new timestamped .pcm file in the cache directory and keeps it in a
 * static field that getFile returns. The size helpers do not use that field.
 */
package com.quavetor.trans.main.common;

import com.quavetor.trans.main.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * The recorded voice file that goes with an upload.
 */
public class FileTools {
	private static File file;

	public static void byte2File(byte[] bytes) {
		file = new File(MyApplication.getInstance().getCacheDir(), "voice_" + System.currentTimeMillis() + ".pcm");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static File getFile() {
		return file;
	}

	public static long getFileSizes(File f) {
		return f.exists() ? f.length() : 0;
	}

	public static String FormentFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.00");
		if (size < 1024) {
			// Sizes under 1024 are shown without formatting: 512 gives "512B", while 1536 gives
			// "1.50K".
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "K";
		}
		return df.format(size / 1048576.0) + "M";
	}
}
