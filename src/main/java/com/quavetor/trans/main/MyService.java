package com.quavetor.trans.main;

import Tookit.Tool;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;

/**
 * Bound by MainActivity (action com.quavetor.MyService) to save the chat history when it stops.
 */
public class MyService extends Service {

	private final IMyService.Stub binder = new IMyService.Stub() {
		@Override
		public void WriteToFile(List<ChatEntity> chatList, String fileName) {
			Tool.WriteToFile(chatList, fileName);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
