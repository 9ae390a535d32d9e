package com.quavetor.trans.main;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class FileUtils {

	/**
	 * Appends the time and the exception's stack trace to log.txt in the app's files directory.
	 */
	public static void writeLog2File(Exception e) {
		File file = new File(MyApplication.getInstance().getFilesDir(), "log.txt");
		try {
			FileWriter fw = new FileWriter(file, true);
			fw.write(new Date() + " " + Log.getStackTraceString(e) + "\n");
			fw.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
