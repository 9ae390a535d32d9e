package com.quavetor.trans.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import QuickBar.QuickActionBar;
import Tookit.OnLineTranslate;
import Tookit.Tool;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.mirevik.ttsplayer.TTSPlayRes;
import com.mirevik.ttsplayer.TtsPlayer.PostTTSVoice;
import com.quavetor.trans.main.common.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void chineseTextIsAsciiHanziFullWidthOrEmoji() {
		// Hanzi mixed with ASCII and full-width punctuation counts as Chinese, as does an emoji;
		// any Hangul makes the text non-Chinese.
		assertTrue(Tool.Ischinese("你好，world！"));
		assertTrue(Tool.Ischinese("👍"));
		assertFalse(Tool.Ischinese("안녕"));
		assertFalse(Tool.Ischinese("你好안녕"));
	}

	@Test
	public void aMissingFinalPunctuationIsAdded() {
		// The flag picks the mark: a full-width period for Chinese, an ASCII period otherwise.
		assertEquals("你好。", Tool.AddPunctual("你好", true));
		assertEquals("Hi.", Tool.AddPunctual("Hi", false));
		assertEquals("你好？", Tool.AddPunctual("你好？", true));
		// Trailing spaces are not trimmed, so the period goes after the space.
		assertEquals("Hi .", Tool.AddPunctual("Hi ", false));
		// Blank input is returned unchanged, and null stays null.
		assertEquals(" ", Tool.AddPunctual(" ", true));
		assertNull(Tool.AddPunctual(null, true));
	}

	@Test
	public void theHistoryDropsItsOldestEntryAtSaveCount() {
		MainActivity.chatList = new ArrayList<ChatEntity>();
		// With a cap of 2, the third add drops the oldest entry. The last argument becomes the
		// entry's pinyin flag.
		MainActivity.saveCount = 2;
		Tool.AddChatEntity("一", "1", "t1", true, false);
		Tool.AddChatEntity("二", "2", "t2", true, false);
		Tool.AddChatEntity("三", "3", "t3", false, true);
		assertEquals(2, MainActivity.chatList.size());
		assertEquals("二", MainActivity.chatList.get(0).getSource());
		assertEquals("三", MainActivity.chatList.get(1).getSource());
		assertTrue(MainActivity.chatList.get(1).isPinyin());
	}

	private static Bundle translate(String content, String from, String to) throws Exception {
		BlockingQueue<Bundle> results = new ArrayBlockingQueue<Bundle>(1);
		// mHandler is static, so this replaces it for the rest of the test run. Results arrive as
		// message 1.
		MainActivity.mHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				assertEquals(1, msg.what);
				results.add(msg.getData());
			}
		};
		OnLineTranslate.Translate(content, from, to, Robolectric.setupActivity(Activity.class), true);
		StandIn.waitFor(() -> !results.isEmpty());
		return results.poll();
	}

	@Test
	public void onlineTranslationPicksItsEndpointByTargetAndReportsErrors() throws Exception {
		StandIn.start();
		Bundle toKorean = translate("你好", "zh", "ko");
		assertTrue(toKorean.getBoolean("IsSuccess"));
		assertTrue(toKorean.getBoolean("IsChinese"));
		assertEquals("(한국어) 你好", toKorean.getString("target"));
		assertEquals("你好", toKorean.getString("source"));

		Bundle toChinese = translate("안녕", "ko", "zh");
		assertFalse(toChinese.getBoolean("IsChinese"));
		assertEquals("(中文) 안녕", toChinese.getString("target"));

		// Blank content yields an error bundle with IsSuccess false, not an exception.
		Bundle error = translate(" ", "zh", "ko");
		assertFalse(error.getBoolean("IsSuccess"));
		assertEquals("出错：内容为空", error.getString("target"));
	}

	@Test
	public void aJsonAnswerToSpeechSynthesisIsAnError() throws Exception {
		StandIn.start();
		BlockingQueue<String> failures = new ArrayBlockingQueue<String>(1);
		// Empty text makes the server answer with JSON instead of audio, which must reach onFailed
		// with code 1. The callback runs on another thread, hence the 20-second poll.
		new PostTTSVoice(ConstantNet.SERVER + "/voice/api/tts", "k", "s", "0").sendTts("zh", "", new TTSPlayRes() {
			public void onSuccess(JSONObject object) {
			}

			public void onFailed(int code, String error) {
				failures.add(code + " " + error);
			}
		});
		assertEquals("1 内容为空", failures.poll(20, TimeUnit.SECONDS));
	}

	private static WindowManager.LayoutParams showBar(int left, boolean comeMsg, int animStyle) {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		View anchor = new View(activity);
		root.addView(anchor);
		activity.setContentView(root);
		// The anchor spans x from left to left+40 and y from 100 to 140.
		anchor.layout(left, 100, left + 40, 140);
		MainActivity.packageNameString = activity.getPackageName();
		QuickActionBar bar = new QuickActionBar(anchor, comeMsg);
		bar.setAnimStyle(animStyle);
		bar.show();
		return (WindowManager.LayoutParams) org.robolectric.Shadows.shadowOf(activity.getApplication())
				.getLatestPopupWindow().getContentView().getRootView().getLayoutParams();
	}

	@Test
	public void theActionBarSitsBelowItsBubbleOnTheBubblesSide() {
		WindowManager.LayoutParams left = showBar(200, true, QuickActionBar.ANIM_GROW_FROM_LEFT);
		// A left-side bar sits 10 px from the edge, with its top at the anchor's bottom (140).
		assertEquals(10, left.x);
		assertEquals(140, left.y);
		assertEquals(R.style.Animations_PopDownMenu_Left, left.windowAnimations);
		WindowManager.LayoutParams right = showBar(200, false, QuickActionBar.ANIM_GROW_FROM_RIGHT);
		// A right-side bar is placed at 320 - 200 - 10 = 110.
		assertEquals(320 - 200 - 10, right.x);
		assertEquals(R.style.Animations_PopDownMenu_Right, right.windowAnimations);
	}

	@Test
	public void automaticAnimationFollowsTheAnchorsQuarterOfTheScreen() {
		// Anchors at x 0, 140 and 260 on a 320-wide screen fall in the left, middle and right
		// parts, giving the left, center and right animations.
		assertEquals(R.style.Animations_PopDownMenu_Left, showBar(0, true, QuickActionBar.ANIM_AUTO).windowAnimations);
		assertEquals(R.style.Animations_PopDownMenu_Center, showBar(140, true, QuickActionBar.ANIM_AUTO).windowAnimations);
		assertEquals(R.style.Animations_PopDownMenu_Right, showBar(260, true, QuickActionBar.ANIM_AUTO).windowAnimations);
	}

	@Test
	public void md5CoversThePartsInOrderAndSkipsNulls() {
		byte[] a = "a".getBytes(StandardCharsets.UTF_8);
		byte[] bc = "bc".getBytes(StandardCharsets.UTF_8);
		// The null chunk is skipped, so the digest equals that of abc; an empty list gives the
		// digest of empty input.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.toHex(Arrays.asList(a, null, bc)));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.toHex(new ArrayList<byte[]>()));
	}
}
