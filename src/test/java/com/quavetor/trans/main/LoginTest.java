package com.quavetor.trans.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavetor.trans.main.common.SessionConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The start, as the launcher opens it, up to the login screen it hands on to. */
	static LoginActivity open(String... settings) throws Exception {
		// The settings file must be rewritten before the loading screen runs, and the server
		// process starts here on first use. Settings must come in key/value pairs, since start
		// reads settings[i + 1].
		StandIn.start(settings);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Building LoginActivity from the loading screen's own intent keeps any extras it added,
		// such as the auto flag a returning user gets.
		Intent next = shadowOf(loading).getNextStartedActivity();
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	static void login(LoginActivity activity, String account, String password) {
		((EditText) activity.findViewById(R.id.et_phonenumber)).setText(account);
		((EditText) activity.findViewById(R.id.et_password)).setText(password);
		// The click runs synchronously, but any request it sends is answered later, so callers
		// wait for the outcome.
		activity.findViewById(R.id.btn_login).performClick();
	}

	/**
	 * Yields the class name of the next queued activity, the action for an intent without a
	 * component (such as the upgrade ACTION_VIEW), or null if nothing was started. peek leaves the
	 * intent queued, so this can be polled repeatedly and a later getNextStartedActivity still
	 * finds it.
	 */
	static String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		return intent == null ? null
				: intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName();
	}

	static void waitForToast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a test expecting the same text twice has to reset
		// ShadowToast in between.
		StandIn.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginSavesTheSessionAndOpensTheTranslationScreen() throws Exception {
		// The uid setting makes the server answer with id 4242, which the checks below look for in
		// the session config and in the per-user preferences file named after it.
		LoginActivity activity = open("uid", "4242");
		login(activity, StandIn.ACCOUNT, StandIn.PASSWORD);
		// The screen starts MainActivity only after the server answers, so this polls instead of
		// checking at once.
		StandIn.waitFor(() -> MainActivity.class.getName().equals(nextStarted(activity)));
		assertTrue(activity.isFinishing());
		assertEquals(4242, SessionConfig.getLastUserID(activity));
		assertEquals(StandIn.ACCOUNT, SessionConfig.getLastUserAccount(activity));
		// The per-user preferences file embeds the user id. The saved access token is expected to
		// be 32 characters long.
		String token = activity.getSharedPreferences("im.Account.4242", Context.MODE_PRIVATE).getString("accessToken", "");
		assertEquals(32, token.length());
		// The IV stored for the user must equal the one held in the global login bean, so both are
		// filled from the same login answer.
		assertEquals(MyApplication.loginUserBean.getParameter().getAesiv(),
				activity.getSharedPreferences("im.Account.4242", Context.MODE_PRIVATE).getString("aesIV", null));
	}

	@Test
	public void theLastAccountIsPrefilledOnlyAfterAutoLoginWasTurnedOff() throws Exception {
		LoginActivity first = open();
		login(first, StandIn.ACCOUNT, StandIn.PASSWORD);
		// The first login runs with auto-login still on; the screen finishes once it succeeds.
		StandIn.waitFor(first::isFinishing);
		EditText account = open().findViewById(R.id.et_phonenumber);
		// While auto-login is on, the account field stays empty even though an account has been
		// saved.
		assertEquals("", account.getText().toString());
		// commit writes synchronously, so the login screen opened next already sees auto-login
		// turned off.
		android.preference.PreferenceManager.getDefaultSharedPreferences(first).edit().putBoolean("isAutoLogin", false).commit();
		account = open().findViewById(R.id.et_phonenumber);
		assertEquals(StandIn.ACCOUNT, account.getText().toString());
		// A user extra in the intent takes precedence over the saved account.
		Intent withUser = new Intent(first, LoginActivity.class).putExtra("user", "other");
		account = Robolectric.buildActivity(LoginActivity.class, withUser).setup().get().findViewById(R.id.et_phonenumber);
		assertEquals("other", account.getText().toString());
	}

	@Test
	public void aWrongPasswordBringsACaptchaThatLaterLoginsNeed() throws Exception {
		// The server is told to reject account wrongpw, which this test logs in with.
		LoginActivity activity = open("account", "wrongpw");
		login(activity, "wrongpw", "bad");
		waitForToast("账号或密码错误");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_code).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_code)).getDrawable());

		// With the captcha row showing but empty, the tap is refused locally, so the toast can be
		// checked without waiting.
		activity.findViewById(R.id.btn_login).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_code)).setText("x");
		activity.findViewById(R.id.btn_login).performClick();
		// A filled but wrong captcha is refused by the server, so this toast arrives later.
		waitForToast("验证码错误");

		// a new screen without the captcha row: the server asks for it (ack_code 2)
		LoginActivity again = open("account", "wrongpw");
		// Clears earlier toasts so the null check below sees only what the second login shows.
		ShadowToast.reset();
		// Even with the right password, this account gets the captcha row and no toast, and
		// MainActivity is not started.
		login(again, "wrongpw", StandIn.PASSWORD);
		StandIn.waitFor(() -> again.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(again));
	}

	@Test
	public void emptyFieldsToastWithoutARequest() throws Exception {
		LoginActivity activity = open();
		// The account is checked before the password, so only the account prompt appears here.
		login(activity, "", "x");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		// A password of one space counts as empty.
		login(activity, StandIn.ACCOUNT, " ");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// No progress dialog was ever shown, which shows no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aNetworkFailureToasts() throws Exception {
		LoginActivity activity = open();
		// Stopping the server makes the login request fail. The finally block starts it again,
		// because start relaunches the process once its pid property has been cleared.
		StandIn.stop();
		try {
			login(activity, StandIn.ACCOUNT, StandIn.PASSWORD);
			waitForToast("请求超时");
			// After the failure the progress dialog has been dismissed.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandIn.start();
		}
	}

	@Test
	public void theCaptchaIsAskedForOnLeavingTheAccountFieldAndOnTappingIt() throws Exception {
		// A first failed login for account focus makes the server require a captcha for that
		// account on later screens.
		login(open("account", "focus"), "focus", "bad");
		waitForToast("账号或密码错误");

		LoginActivity activity = open("account", "focus");
		EditText account = activity.findViewById(R.id.et_phonenumber);
		ImageView code = activity.findViewById(R.id.iv_code);
		account.requestFocus();
		account.setText("focus");
		// Moving focus off the account field triggers the captcha check for the typed account.
		activity.findViewById(R.id.et_password).requestFocus();
		StandIn.waitFor(() -> activity.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		Object first = code.getDrawable();
		code.performClick();
		// Tapping the image fetches a new one; the change is detected by object identity.
		StandIn.waitFor(() -> code.getDrawable() != first);

		// an account that needs none hides the row again
		account.requestFocus();
		account.setText(StandIn.ACCOUNT);
		activity.findViewById(R.id.et_password).requestFocus();
		// Leaving the field with an account that needs no captcha hides the row again.
		StandIn.waitFor(() -> activity.findViewById(R.id.ll_code).getVisibility() == View.GONE);
		assertNotSame(first, code.getDrawable());
	}

	@Test
	public void clearButtonsShowWhileTheirFieldHasTextAndABackgroundTapHidesTheKeyboard() throws Exception {
		LoginActivity activity = open();
		EditText password = activity.findViewById(R.id.et_password);
		View clear = activity.findViewById(R.id.iv_clear_pwd);
		// The clear icon follows the password field's text: hidden while it is empty and shown
		// once it has text.
		assertEquals(View.GONE, clear.getVisibility());
		password.setText("secret");
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, clear.getVisibility());

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(password, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// A tap on the root layout hides the soft keyboard.
		activity.findViewById(R.id.rl_login).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void anExpiredVersionMustBeUpdatedOrTheScreenCloses() throws Exception {
		// minver set to 1.1 makes the installed version expired, so a forced-update dialog
		// appears; cancelling finishes the screen without starting another one.
		LoginActivity activity = open("minver", "1.1", "lastver", "2.0");
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(activity.isFinishing());
		assertNull(nextStarted(activity));
	}

	@Test
	public void aNewerVersionIsOfferedAndConfirmOpensTheUpgradeAddress() throws Exception {
		// Only a newer lastver is set, so the update is offered. Confirming opens the upgrade
		// address as an ACTION_VIEW intent and finishes the screen.
		LoginActivity activity = open("lastver", "1.1", "upgradeurl", "http://127.0.0.1/new.apk");
		StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/new.apk", view.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aReturningUserGoesStraightToTheTranslationScreen() throws Exception {
		LoginActivity first = open();
		login(first, StandIn.ACCOUNT, StandIn.PASSWORD);
		StandIn.waitFor(first::isFinishing);
		// After a successful login, the loading screen marks its intent with auto=1, and a login
		// screen built from that intent logs in without user input.
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent next = shadowOf(loading).getNextStartedActivity();
		assertEquals(1, next.getIntExtra("auto", 0));
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		StandIn.waitFor(() -> MainActivity.class.getName().equals(nextStarted(activity)));
	}

	@Test
	public void forgotPasswordAndRegisterOpenTheirScreens() throws Exception {
		LoginActivity activity = open();
		activity.findViewById(R.id.tv_forgot_pwd).performClick();
		Intent forgot = shadowOf(activity).getNextStartedActivity();
		assertEquals(ForgotPwdAct.class.getName(), forgot.getComponent().getClassName());
		// Each screen must build without finishing itself straight away.
		assertFalse(Robolectric.buildActivity(ForgotPwdAct.class, forgot).setup().get().isFinishing());
		activity.findViewById(R.id.tv_register).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(RegisterAct.class.getName(), register.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(RegisterAct.class, register).setup().get().isFinishing());
	}

	@Test
	public void versionsCompareByNumericSegments() {
		// Segments compare as numbers, so 1.10 is newer than 1.9 (10 > 9), unlike string order.
		assertEquals(1, LoginActivity.compare("1.10", "1.9"));
		assertEquals(-1, LoginActivity.compare("1.0", "2.0"));
		// Comparison stops at the shorter version, so 1.2 and 1.2.1 count as equal.
		assertEquals(0, LoginActivity.compare("1.2", "1.2.1"));
		// Index 1 of the result is 2 for 12.3, the length of the first segment 12.
		assertEquals(2, LoginActivity.getValue("12.3", 0)[1]);
		// Null, empty, non-digit and empty-middle-segment inputs must each throw
		// IllegalArgumentException or a subclass of it.
		for (String[] bad : new String[][] { { null, "1" }, { "1", "" }, { "1a", "1" }, { "1..2", "1.0.2" } }) {
			try {
				LoginActivity.compare(bad[0], bad[1]);
				throw new AssertionError("accepted " + bad[0] + " / " + bad[1]);
			} catch (IllegalArgumentException expected) {
				// NumberFormatException is one too
			}
		}
	}
}
