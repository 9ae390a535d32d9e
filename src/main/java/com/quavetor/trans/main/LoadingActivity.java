/*
 * Startup screen that fills shared static state before other screens run: the Tool context, the
 * files path, MainActivity's chat list loaded from ChatLog.dat, and the list background for the
 * chosen skin. It then opens LoginActivity with an auto flag and finishes itself, so it does not
 * stay on the back stack.
 */
package com.quavetor.trans.main;

import Tookit.Tool;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.quavetor.trans.main.bean.PreferenceUtils;
import com.quavetor.trans.main.common.SessionConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The start: prepares what the other screens read (asset context, files directory, chat history,
 * skin images), then opens the login screen.
 */
public class LoadingActivity extends BaseActivity {
	public static String rootDirectionary;
	public static ImageManager imageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tool.setContext(getApplicationContext());
		// Built by hand rather than with getFilesDir(); the trailing slash is needed by the
		// concatenation with ChatLog.dat below.
		rootDirectionary = "/data/data/" + getPackageName() + "/files/";
		new File(rootDirectionary).mkdirs();
		// Replaced before reading, so each start rebuilds the history from the log alone.
		MainActivity.chatList = new ArrayList<ChatEntity>();
		readChatLog(new File(rootDirectionary + "ChatLog.dat"));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int skinType = prefs.getInt(getString(R.string.pref_skin_type), Integer.parseInt(getString(R.string.pref_skin_type_default)));
		imageManager = new ImageManager();
		imageManager.imageHash.put("list_bg", Tool.getDrawableFromAssets(skinType, "list_bg"));

		// auto is true only when a last user ID other than 0 is stored and isAutoLogin has not
		// been set to false; that preference defaults to true.
		boolean auto = SessionConfig.getLastUserID(this) != 0 && new PreferenceUtils(this).getPrefBoolean("isAutoLogin", true, this);
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("auto", auto ? 1 : 0);
		startActivity(intent);
		finish();
	}

	// Lines as Tool.WriteToFile writes them: source, target, time, true/false, tab-separated.
	private void readChatLog(File file) {
		if (!file.exists()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.split("\t");
				// Lines with fewer than four tab-separated fields are skipped, and any fields
				// after the fourth are ignored.
				if (fields.length < 4) {
					continue;
				}
				ChatEntity chat = new ChatEntity();
				chat.setSource(fields[0]);
				chat.setTarget(fields[1]);
				chat.setChatTime(fields[2]);
				chat.setComeMsg("true".equals(fields[3]));
				MainActivity.chatList.add(chat);
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
