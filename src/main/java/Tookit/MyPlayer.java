/*
 * Sends text to a remote text-to-speech endpoint through PostTTSVoice. When no language is given,
 * it chooses one with Tool.Ischinese. The outcome is only logged and is never reported back to the
 * caller.
 */
package Tookit;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.quavetor.trans.main.ConstantNet;
import com.mirevik.ttsplayer.TTSPlayRes;
import com.mirevik.ttsplayer.TtsPlayer.PostTTSVoice;

public class MyPlayer {

	private Context context;
	private int playerId = 1;

	public MyPlayer(Context _context, int _playerId) {
		context = _context;
		playerId = _playerId;
	}

	/**
	 * 设置上下文
	 * 
	 * @param _context
	 */
	public void setContext(Context _context) {
		context = _context;
	}

	/**
	 * 设置播放器语音
	 * 
	 * @param _playerId
	 */
	public void setPlayerId(int _playerId) {
		playerId = _playerId;
	}

	/**
	 * 获取当前播放语音
	 * 
	 * @return
	 */
	public int getPlayerId() {
		return playerId;
	}

	/**
	 * 播放文本
	 * @param strText
	 */
	public void playMyText(String strText) {
		// Ischinese accepts every character below 0xFF as well as CJK ranges, so plain ASCII text
		// such as "hello" also takes the "zh" branch.
		if (Tool.Ischinese(strText)) {
			playMyText(strText, "zh");
		} else {
			playMyText(strText, "cw");
		}
	}
	/**
	 * 播放文本
	 * @param strText
	 * @param lang
	 */
	public void playMyText(String strText, String lang) {
		// ## 参数

		String url = ConstantNet.SERVER + "/voice/api/tts"; // tts 服务的 URL
		String appkey = "YOUR_APP_KEY"; 
		String appsecret = "YOUR_APP_SECRET";
		String speaker = "0"; // 发音人ID

		// ## 参数

		PostTTSVoice postTTSVoice = new PostTTSVoice(url,appkey,appsecret,speaker);

		// Both callbacks only write to the log.
		postTTSVoice.sendTts(lang, strText, new TTSPlayRes() {
			@Override
			public void onSuccess(JSONObject resp) {
				Log.i("TTS>>>>>>>>: ", "TTS 播放器初始化成功");
			}

			@Override
			public void onFailed(int errorCode, String msg) {
				Log.i("TTS>>>>>>>>: ", "TTS 错误码: " + errorCode + " 错误信息: "
						+ msg);
			}
		});
	}


}
