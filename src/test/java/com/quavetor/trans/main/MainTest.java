package com.quavetor.trans.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.yanzhenjie.permission.PermissionActivity;
import net.ting.sliding.SlideMenu;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * History file in the app's internal files directory, holding tab-separated lines of source,
	 * target, time and the come-message flag.
	 */
	static final File CHAT_LOG = new File("/data/data/com.quavetor.trans.main/files/ChatLog.dat");
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	/**
	 * A field, so each test gets its own counter, because JUnit creates a new instance per test.
	 */
	private final AtomicInteger played = new AtomicInteger();

	@Before
	public void clearHistoryAndListen() {
		CHAT_LOG.delete();
		// Every AudioTrack write adds its byte count, which tests use as proof that a translation
		// was spoken.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
	}

	private void history(String lines) throws IOException {
		// The files directory may not yet exist in a fresh sandbox.
		CHAT_LOG.getParentFile().mkdirs();
		Files.write(CHAT_LOG.toPath(), lines.getBytes(StandardCharsets.UTF_8));
	}

	private View row(int position) {
		ListView list = activity.findViewById(R.id.listview);
		// ListView creates its child rows only after measure and layout. Subtracting the first
		// visible position turns an adapter position into a child index.
		list.measure(0, 0);
		list.layout(0, 0, 320, 480);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps the QuickActionBar entry with this title. */
	private void action(String title) {
		// The action bar is the application's latest popup window; its tracks container holds the
		// entry views searched below.
		ViewGroup tracks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		for (int i = 1; i < tracks.getChildCount(); i++) {
			TextView text = tracks.getChildAt(i).findViewById(R.id.title);
			if (title.equals(text.getText().toString())) {
				text.performClick();
				return;
			}
		}
		throw new AssertionError("no action " + title);
	}

	private static void touch(View view, int action) {
		// Position is irrelevant here; only the action matters to the buttons' touch handling.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/**
	 * From the start through the login screen to the translation screen, as a user gets there;
	 * the settings apply to the server from then on.
	 */
	private void open(String... settings) throws Exception {
		// Login runs with default settings, so the settings given here affect only the main
		// screen.
		LoginActivity login = LoginTest.open();
		LoginTest.login(login, StandIn.ACCOUNT, StandIn.PASSWORD);
		StandIn.waitFor(() -> MainActivity.class.getName().equals(LoginTest.nextStarted(login)));
		Intent next = shadowOf(login).getNextStartedActivity();
		StandIn.start(settings);
		// the host's part: bindService reaches the app's own MyService
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric does not run real services. This registers the binder of a freshly created
		// MyService, so MainActivity's bindService connects to it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
				Robolectric.buildService(MyService.class).create().get().onBind(next));
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
	}

	private void type(String text) {
		activity.findViewById(R.id.btn_input).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted by the dialog's button, such as dismissing it and starting the
		// translation.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScreenOpensWithTheSavedHistory() throws Exception {
		// Two entries: one with a Chinese source flagged true, and one with a Korean source
		// flagged false.
		history("你好\t(한국어) 你好\t2026-01-01 10:00:00\ttrue\n안녕\t(中文) 안녕\t2026-01-01 10:01:00\tfalse\n");
		open();
		ListView list = activity.findViewById(R.id.listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("(中文) 안녕", ((TextView) row(1).findViewById(R.id.tv_target)).getText().toString());
		// a Chinese source is the left bubble, a Korean one the right
		assertEquals(0, list.getAdapter().getItemViewType(0));
		assertEquals(1, list.getAdapter().getItemViewType(1));
		// the Korean text in the Korean font, the Chinese text in the pinyin one, in both kinds of bubble
		Typeface korean = ((TextView) row(0).findViewById(R.id.tv_target)).getTypeface();
		Typeface chinese = ((TextView) row(0).findViewById(R.id.tv_source)).getTypeface();
		assertNotSame(korean, chinese);
		assertSame(korean, ((TextView) row(1).findViewById(R.id.tv_source)).getTypeface());
		assertSame(chinese, ((TextView) row(1).findViewById(R.id.tv_target)).getTypeface());
		assertNotNull(row(0).findViewById(R.id.iv_sound).getBackground());
		assertNotNull(MainActivity.player);
	}

	@Test
	public void anExpiredVersionMustBeUpdatedOrTheScreenCloses() throws Exception {
		// minver 2.0 only takes effect after login, so the expiry prompt comes from the main
		// screen itself.
		open("minver", "2.0");
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedOncePerInstalledVersion() throws Exception {
		open("lastver", "1.1", "upgradeurl", "http://127.0.0.1/new.apk");
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.findViewById(R.id.btn_confirm).performClick();
		assertEquals("http://127.0.0.1/new.apk", shadowOf(activity).getNextStartedActivity().getDataString());

		// A second launch after the offer was accepted must not show it again for the same
		// installed version.
		Intent again = new Intent(activity, MainActivity.class);
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class, again).setup();
		// The wait gives a version check time to answer; idling then shows any dialog it would
		// post, so null proves none was shown.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void typedTextIsTranslatedUploadedAndSpoken() throws Exception {
		open();
		type("你好");
		StandIn.waitFor(() -> MainActivity.chatList.size() == 1);
		ChatEntity chat = MainActivity.chatList.get(0);
		// The server translates by putting a language label before the text; Chinese input is
		// marked as a come message.
		assertEquals("(한국어) 你好", chat.getTarget());
		assertTrue(chat.isComeMsg());
		// The translated text is uploaded after translation, and success is logged under this tag.
		StandIn.waitFor(() -> ShadowLog.getLogsForTag("翻译文本上传log").stream().anyMatch(l -> "成功".equals(l.msg)));
		// More than 10000 bytes of audio output means the translation was played aloud.
		StandIn.waitFor(() -> played.get() > 10000);
	}

	@Test
	public void emptyInputIsRefused() throws Exception {
		open();
		// Whitespace-only input counts as empty; the prompt is shown and nothing joins the list.
		type("  ");
		assertEquals(activity.getString(R.string.prompt_input_is_empty), dialogMessage());
		assertEquals(0, MainActivity.chatList.size());
	}

	/** Speech as the recorder hears it: a steady tone, delivered in real time. */
	private static void speak() {
		// A square wave that alternates between +8000 and -8000 every 10 samples. Sleeping
		// size*1000/16000 ms paces it as live 16 kHz audio; for example, 1600 samples take 100 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					data[offset + i] = (short) (i % 20 < 10 ? 8000 : -8000);
				}
				try {
					Thread.sleep(size * 1000L / 16000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
	}

	private void holdToTalk(int button) throws Exception {
		// Granting these up front keeps the permission screen from opening.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		speak();
		View talk = activity.findViewById(button);
		touch(talk, MotionEvent.ACTION_DOWN);
		Dialog voice = ShadowDialog.getLatestDialog();
		assertTrue(voice.isShowing());
		ImageView level = voice.findViewById(R.id.talk_log);
		// Recording starts only after a short delay from the press; 250 ms of looper time covers
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		// The level image reaches record_animate_07 only when loud input has been measured.
		StandIn.waitFor(() -> shadowOf(level.getDrawable()).getCreatedFromResId() == R.drawable.record_animate_07);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// After one more second of looper time, the label reads 29 S.
		assertEquals("29 S", ((TextView) voice.findViewById(R.id.talk_tv)).getText().toString());
		// Real time, so the recorder thread gathers some audio before release.
		Thread.sleep(500);
		touch(talk, MotionEvent.ACTION_UP);
		// Releasing the button closes the recording dialog at once.
		assertFalse(voice.isShowing());
		StandIn.waitFor(() -> {
			// Looper time is advanced inside the poll so delayed results posted to the main thread
			// get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return MainActivity.chatList.size() == 1;
		});
		// the recording goes up with its record
		StandIn.waitFor(() -> ShadowLog.getLogsForTag("翻译语音上传log").stream().anyMatch(l -> "成功".equals(l.msg)));
	}

	@Test
	public void holdingTheChineseButtonRecordsRecognisesAndTranslates() throws Exception {
		open();
		holdToTalk(R.id.btn_china);
		ChatEntity chat = MainActivity.chatList.get(0);
		// The recognised source is the server's description of the clip length.
		assertTrue(chat.getSource(), chat.getSource().matches("语音\\d+\\.\\d秒。"));
		assertEquals("(한국어) " + chat.getSource(), chat.getTarget());
		assertTrue(chat.isComeMsg());
	}

	@Test
	public void holdingTheKoreanButtonRecordsRecognisesAndTranslates() throws Exception {
		open();
		// btn_english is the Korean button; its result is labelled for Chinese.
		holdToTalk(R.id.btn_english);
		ChatEntity chat = MainActivity.chatList.get(0);
		assertTrue(chat.getSource(), chat.getSource().matches("음성 \\d+\\.\\d초"));
		assertEquals("(中文) " + chat.getSource(), chat.getTarget());
		// A Korean source is not marked as a come message.
		assertFalse(chat.isComeMsg());
	}

	@Test
	public void aShortTapAsksToHoldTheButton() throws Exception {
		open();
		// A press released without any looper time is too short to record, so a hint dialog
		// appears instead.
		touch(activity.findViewById(R.id.btn_china), MotionEvent.ACTION_DOWN);
		touch(activity.findViewById(R.id.btn_china), MotionEvent.ACTION_UP);
		assertEquals("请按住说汉语", dialogMessage());
		touch(activity.findViewById(R.id.btn_english), MotionEvent.ACTION_DOWN);
		touch(activity.findViewById(R.id.btn_english), MotionEvent.ACTION_UP);
		assertEquals("请按住说朝语", dialogMessage());
	}

	@Test
	public void refusedPermissionsToast() throws Exception {
		open();
		// With no permissions granted, the press starts the permission-request activity after the
		// same short delay.
		touch(activity.findViewById(R.id.btn_china), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Intent ask = shadowOf(activity).getNextStartedActivity();
		PermissionActivity permissions = Robolectric.buildActivity(PermissionActivity.class, ask).create().get();
		String[] asked = ask.getStringArrayExtra("KEY_INPUT_PERMISSIONS");
		int[] results = new int[asked.length];
		Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		// Every requested permission is denied, which must lead to the missing-permission toast.
		permissions.onRequestPermissionsResult(100, asked, results);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有录音和文件读取权限，", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBubbleOffersEditCopyShareAndDelete() throws Exception {
		history("你好\t(한국어) 你好\t2026-01-01 10:00:00\ttrue\n");
		open();
		// Tapping the bubble opens the action bar popup.
		row(0).findViewById(R.id.ll_text).performClick();
		PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(bar.isShowing());

		action(activity.getString(R.string.action_copy_label));
		// Choosing an entry dismisses the bar.
		assertFalse(bar.isShowing());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy places the translation, not the source, on the clipboard.
		assertEquals("(한국어) 你好", clipboard.getText().toString());

		// Tapping the source text opens the same bar; share sends the translation through a
		// chooser.
		row(0).findViewById(R.id.tv_source).performClick();
		action(activity.getString(R.string.action_share_label));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("(한국어) 你好", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		row(0).findViewById(R.id.tv_target).performClick();
		action(activity.getString(R.string.prompt_edit));
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = edit.findViewById(R.id.input);
		// Edit pre-fills the dialog with the source text.
		assertEquals("你好", input.getText().toString());
		input.setText("谢谢");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the edited bubble takes the new translation in place
		StandIn.waitFor(() -> "(한국어) 谢谢".equals(MainActivity.chatList.get(0).getTarget()));
		assertEquals(1, MainActivity.chatList.size());
		assertEquals("(한국어) 谢谢", ((TextView) row(0).findViewById(R.id.tv_target)).getText().toString());

		row(0).findViewById(R.id.ll_text).performClick();
		action(activity.getString(R.string.prompt_del));
		// Delete removes the entry from both the list and the adapter.
		assertEquals(0, MainActivity.chatList.size());
		assertEquals(0, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void theSpeakerIconPlaysTheTranslation() throws Exception {
		history("안녕\t(中文) 안녕\t2026-01-01 10:01:00\tfalse\n");
		open();
		row(0).findViewById(R.id.iv_sound).performClick();
		StandIn.waitFor(() -> played.get() > 10000);
	}

	@Test
	public void theMenuButtonAndKeyOpenAndCloseTheMenu() throws Exception {
		open();
		SlideMenu menu = activity.findViewById(R.id.slide_menu);
		View input = activity.findViewById(R.id.btn_input);
		activity.findViewById(R.id.btn_menu).performClick();
		// While the menu is open, the input button is disabled.
		assertFalse(menu.isMainScreenShowing());
		assertFalse(input.isEnabled());
		activity.findViewById(R.id.btn_menu).performClick();
		assertTrue(menu.isMainScreenShowing());
		assertTrue(input.isEnabled());
		// The menu key toggles the menu the same way the button does.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(menu.isMainScreenShowing());
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(menu.isMainScreenShowing());
	}

	@Test
	public void theBackKeySavesTheHistoryAndClosesEverything() throws Exception {
		open();
		type("你好");
		StandIn.waitFor(() -> MainActivity.chatList.size() == 1);
		// Back asks for confirmation first; the positive button saves the history and finishes the
		// screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIn.waitFor(activity::isFinishing);
		String saved = new String(Files.readAllBytes(CHAT_LOG.toPath()), StandardCharsets.UTF_8);
		// The saved line is source, target, time and flag, separated by tabs and ending in a
		// newline.
		assertTrue(saved, saved.matches("你好\t\\(한국어\\) 你好\t[-0-9: ]+\ttrue\n"));
	}

	@Test
	public void stoppingSavesTheHistoryThroughTheServiceForTheNextStart() throws Exception {
		history("你好\t(한국어) 你好\t2026-01-01 10:00:00\ttrue\n");
		open();
		type("안녕");
		StandIn.waitFor(() -> MainActivity.chatList.size() == 2);
		// Stopping the screen writes the history file.
		controller.pause().stop();
		assertTrue(CHAT_LOG.exists());
		// a deletion alone is saved too
		controller.restart().resume();
		row(0).findViewById(R.id.ll_text).performClick();
		action(activity.getString(R.string.prompt_del));
		controller.pause().stop();
		// Clearing the list makes it visible that the loading screen refills it from the file.
		MainActivity.chatList = null;
		Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals(1, MainActivity.chatList.size());
		assertEquals("(中文) 안녕", MainActivity.chatList.get(0).getTarget());
		// The remaining entry is the Korean one, still flagged false.
		assertFalse(MainActivity.chatList.get(0).isComeMsg());
	}
}
