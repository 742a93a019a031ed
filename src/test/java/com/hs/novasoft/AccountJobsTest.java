/*
 * Drives the account screens end to end under Robolectric against the server held by the base
 * class. It covers registering with an SMS code, recovering and changing the password, the about
 * page, the update check with its download notification, and the push message screen. Tests act
 * through real views found by id, then wait for a toast, a finishing activity or a dialog. Most
 * confirm the outcome by signing in again through the login screen. Activities are built either
 * directly or from the intents the app itself starts, so extras travel as they would on a device.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.jpush.JPushActivity;
import com.hs.novasoft.update.apk.UpdateManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2, 3, 4 (register, recover and change the password), 18 (about), 19 (check for updates)
 * and 20 (push message detail).
 */
public class AccountJobsTest extends JobTestBase {

	/**
	 * The number the register tests sign up with; it passes the 1-plus-ten-digits rule in
	 * PatternMatcherUtils.
	 */
	private static final String NEW_MOBILE = "13900000009";

	/**
	 * Sets the EditText's text directly; setText fires the TextWatcher callbacks just as typing
	 * would.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) view(a, id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	/**
	 * Resolves a string resource from the application, so expected texts follow the resources
	 * instead of being copied into the test.
	 */
	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Hands the activity's isFinishing to waitFor, for screens that close themselves once a server
	 * reply has been handled.
	 */
	private static void waitFinishing(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Clicks the link, checks that the sign-in screen started the expected activity for a result,
	 * and builds that activity from the same intent so its extras arrive as the app sent them.
	 */
	private static Activity openFromLogin(LoginActivity login, int linkId, Class<? extends Activity> expected) {
		view(login, linkId).performClick();
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** Hands the finished screen's result back to the sign-in screen, as Android would. */
	private static void returnResult(LoginActivity login, Activity finished) {
		Intent request = new Intent(login, finished.getClass());
		// receiveResult matches the pending startActivityForResult by this intent's component. It
		// then gives the finished screen's result code and data to the sign-in screen's
		// onActivityResult.
		shadowOf(login).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Signs in with what the sign-in screen shows; true when the server accepted it. */
	private boolean signInAccepted(LoginActivity login) throws Exception {
		// Clearing old toasts first keeps a toast from an earlier step from ending the wait at
		// once.
		ShadowToast.reset();
		view(login, R.id.login_btn).performClick();
		final LoginActivity l = login;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return l.isFinishing() || ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// Finishing means the credentials were accepted. A refusal leaves the screen open with a
		// toast, which gives false.
		return login.isFinishing();
	}

	private static LoginActivity loginWith(String phone, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.login_phone_ed, phone);
		type(login, R.id.login_password_ed, password);
		return login;
	}

	/**
	 * Makes the active network a disconnected Wi-Fi network, so
	 * getActiveNetworkInfo().isConnected() is false; this is the case where isNetworkConnected in
	 * NetWorkUtils returns false.
	 */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	private static Act act(int fragment) {
		return screen(fragment).get();
	}

	/**
	 * Starts Act with the fragment number in KEY_FRAGMENT and returns the controller, so a test
	 * can later pause, stop and destroy the screen; act() keeps only the activity.
	 */
	private static ActivityController<Act> screen(int fragment) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act.class);
		intent.putExtra(Act.KEY_FRAGMENT, fragment);
		return Robolectric.buildActivity(Act.class, intent).setup();
	}

	// ---------- job 2: register ----------

	private RegisterActivity requestRegisterCode(LoginActivity login) throws Exception {
		RegisterActivity reg = (RegisterActivity) openFromLogin(login, R.id.login_register_tv, RegisterActivity.class);
		type(reg, R.id.register_phone_ed, NEW_MOBILE);
		view(reg, R.id.register_identity_btn).performClick();
		// The code request must succeed before a test can read the code the server sent to
		// NEW_MOBILE.
		waitForToast("验证码已发送，请注意查收");
		return reg;
	}

	@Test
	public void job2_registerWithSmsCodeThenSignIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		RegisterActivity reg = requestRegisterCode(login);
		// The server's last code for this number is typed back, as a user would copy it from the
		// SMS.
		type(reg, R.id.register_indentityCode_ed, server.lastSmsCode(NEW_MOBILE));
		type(reg, R.id.register_password_ed, "abc123");
		view(reg, R.id.register_btn).performClick();
		waitFinishing(reg);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

		// After registration the sign-in screen must be filled with the new number and password
		// and accept them, then go on to MainActivity.
		returnResult(login, reg);
		assertEquals(NEW_MOBILE, text(login, R.id.login_phone_ed));
		assertEquals("abc123", text(login, R.id.login_password_ed));
		assertTrue(signInAccepted(login));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job2_malformedPhoneOrEmptyCodeSendsNothing() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// 2390000000 starts with 2 and has only ten digits, so the phone check refuses it and the
		// server never records a code for it.
		type(reg, R.id.register_phone_ed, "2390000000");
		view(reg, R.id.register_identity_btn).performClick();
		assertEquals(string(R.string.hint_right_phone), ShadowToast.getTextOfLatestToast());
		assertNull(server.lastSmsCode("2390000000"));

		// With a valid number and a password but no code, registration is refused on the device
		// and the screen stays open.
		type(reg, R.id.register_phone_ed, NEW_MOBILE);
		type(reg, R.id.register_password_ed, "abc123");
		view(reg, R.id.register_btn).performClick();
		assertEquals(string(R.string.hint_identityCode), ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	@Test
	public void job2_wrongSmsCodeShowsServerMessage() throws Exception {
		RegisterActivity reg = requestRegisterCode(Robolectric.setupActivity(LoginActivity.class));
		// Picks a code that differs from the real one: if the server sent 000000 the test types
		// 111111, otherwise it types 000000.
		String wrong = "000000".equals(server.lastSmsCode(NEW_MOBILE)) ? "111111" : "000000";
		type(reg, R.id.register_indentityCode_ed, wrong);
		type(reg, R.id.register_password_ed, "abc123");
		view(reg, R.id.register_btn).performClick();
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
		// The failed registration must create no account, so signing in with the same details is
		// refused.
		assertFalse(signInAccepted(loginWith(NEW_MOBILE, "abc123")));
	}

	// ---------- job 3: recover a forgotten password ----------

	/** Asks for the parent's SMS code on the recovery screen, then sends it with the new password. */
	private void resetWithSmsCode(Act act, String newPassword) throws Exception {
		type(act, R.id.gbp_phone_ed, PARENT);
		view(act, R.id.gbp_identity_btn).performClick();
		waitForToast("验证码已发送，请注意查收");
		type(act, R.id.gbp_indentityCode_ed, server.lastSmsCode(PARENT));
		type(act, R.id.gbp_password_ed, newPassword);
		view(act, R.id.gbp_sure_commit_btn).performClick();
	}

	@Test
	public void job3_recoverPasswordWithSmsCodeThenSignIn() throws Exception {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		// The forgot link must open Act on the recovery fragment, checked through the intent's
		// KEY_FRAGMENT.
		Act act = (Act) openFromLogin(login, R.id.login_forget_tv, Act.class);
		assertEquals(Act.FRAGMENT_GETBACKPASSWORD, act.getIntent().getIntExtra(Act.KEY_FRAGMENT, -1));
		resetWithSmsCode(act, "newpass");
		waitFinishing(act);
		assertEquals("密码已重置，请用新密码登录", ShadowToast.getTextOfLatestToast());
		// The recovery screen returns the number and new password as the UserMobile and
		// UserPassWord extras, and the sign-in screen then shows them.
		Intent data = shadowOf(act).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(PARENT, data.getStringExtra("UserMobile"));
		assertEquals("newpass", data.getStringExtra("UserPassWord"));

		returnResult(login, act);
		assertEquals("newpass", text(login, R.id.login_password_ed));
		assertTrue(signInAccepted(login));
		// The old password must stop working once the reset has gone through.
		assertFalse(signInAccepted(loginWith(PARENT, PASSWORD)));
	}

	@Test
	public void job3_screenLeftBeforeTheReplyIsNotAnswered() throws Exception {
		ActivityController<Act> controller = screen(Act.FRAGMENT_GETBACKPASSWORD);
		Act act = controller.get();
		resetWithSmsCode(act, "newpass");
		controller.pause().stop().destroy(); // the user leaves before the reply
		// loggedMessage checks for the model's log line after the screen was destroyed. Signing in
		// with the new password afterwards shows the server still applied the reset.
		loggedMessage("ResetPasdMode", "==resetPassword==");
		assertTrue(signInAccepted(loginWith(PARENT, "newpass")));
	}

	@Test
	public void job3_noNetworkShowsToast() {
		Act act = act(Act.FRAGMENT_GETBACKPASSWORD);
		// Going offline after the screen is built means the connection check runs at the tap, and
		// the commit is refused with the no-connection toast.
		offline();
		type(act, R.id.gbp_phone_ed, PARENT);
		type(act, R.id.gbp_indentityCode_ed, "123456");
		type(act, R.id.gbp_password_ed, "newpass");
		view(act, R.id.gbp_sure_commit_btn).performClick();
		assertEquals(string(R.string.error_hint_no_connected), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	// ---------- job 4: change the password ----------

	private static Act changePassword(String old, String newPassword, String again) {
		// Each call opens a fresh reset screen after signedInParent, so the two attempts in
		// job4_newPasswordsDifferOrSameAsOldAreRefused share no screen state.
		signedInParent();
		Act act = act(Act.FRAGMENT_RESET_PASSWORD);
		type(act, R.id.resetpasd_oldpasd_et, old);
		type(act, R.id.resetpasd_pasd_et, newPassword);
		type(act, R.id.resetpasd_pasd_again_et, again);
		view(act, R.id.resetpasd_sure_commit_btn).performClick();
		return act;
	}

	@Test
	public void job4_changePasswordThenSignInWithNewOne() throws Exception {
		Act act = changePassword(PASSWORD, "654321", "654321");
		// The screen fills in the signed-in parent's number itself; the test types only the
		// passwords.
		assertEquals(PARENT, text(act, R.id.resetpasd_phone_et));
		waitFinishing(act);
		assertEquals(string(R.string.modifypassword_success), ShadowToast.getTextOfLatestToast());
		// Besides the server's copy, the new password is kept on the device through
		// SharedPreferencesUtils.
		assertEquals("654321", SharedPreferencesUtils.getPassword(act));
		assertTrue(signInAccepted(loginWith(PARENT, "654321")));
	}

	@Test
	public void job4_screenLeftBeforeTheReplyIsNotAnswered() throws Exception {
		signedInParent();
		ActivityController<Act> controller = screen(Act.FRAGMENT_RESET_PASSWORD);
		Act act = controller.get();
		type(act, R.id.resetpasd_oldpasd_et, PASSWORD);
		type(act, R.id.resetpasd_pasd_et, "654321");
		type(act, R.id.resetpasd_pasd_again_et, "654321");
		view(act, R.id.resetpasd_sure_commit_btn).performClick();
		controller.pause().stop().destroy(); // the user leaves before the reply
		loggedMessage("ModifyPasswordMode", "State");
		assertTrue(signInAccepted(loginWith(PARENT, "654321")));
	}

	@Test
	public void job4_newPasswordsDifferOrSameAsOldAreRefused() {
		// 654321 against 654320 fails the confirmation check. Reusing the old password for both
		// new fields fails the same-as-old check.
		Act act = changePassword(PASSWORD, "654321", "654320");
		assertEquals(string(R.string.null_twoagian_hint), ShadowToast.getTextOfLatestToast());

		act = changePassword(PASSWORD, PASSWORD, PASSWORD);
		assertEquals(string(R.string.the_same_of_newAndold_password_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	// ---------- job 18: about ----------

	@Test
	public void job18_aboutShowsTextAndBackFinishes() {
		Act act = act(Act.FRAGMENT_ABOUT);
		View toolbar = view(act, R.id.fragment_about_title_layout);
		// The title lives in the shared toolbar layout, so it is looked up through that layout.
		assertEquals("关于", ((TextView) toolbar.findViewById(R.id.toolbar_title_tv)).getText().toString());
		// The about text is the HTML resource rendered to plain text and compared as a string.
		assertEquals(Html.fromHtml(string(R.string.about_content_app)).toString(), text(act, R.id.about_content_app_tv));
		assertTrue(text(act, R.id.about_content_app_tv).startsWith("校园通"));
		toolbar.findViewById(R.id.toolbar_back_img).performClick();
		assertTrue(act.isFinishing());
	}

	// ---------- job 19: check for updates ----------

	/** The home screen once its last menu item, 检查更新, has offered the server's newer version. */
	private static MainActivity updateOffered() throws Exception {
		// The last side-menu item runs the update check; the helper returns once a dialog appears,
		// which is the offer of the newer version.
		signedInParent();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView menu = view(main, R.id.main_menu_lv);
		// With n menu items the last index is n-1, and performItemClick is given that index as
		// both position and id.
		int last = menu.getAdapter().getCount() - 1;
		assertEquals("检查更新", menu.getAdapter().getItem(last));
		menu.performItemClick(null, last, last);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return main;
	}

	@Test
	public void job19_newerVersionOffersDownloadWithProgress() throws Exception {
		MainActivity main = updateOffered();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.soft_update_title), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.soft_update_info), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the button's click message starts the download; no more is run, as a fast download's
		// cancelAll may already follow it
		shadowOf(Looper.getMainLooper()).runOneTask();
		// The offer dialog must already be closed once the download has started.
		assertFalse(dialog.isShowing());

		// progress notification until the download is over (FLAG_AUTO_CANCEL marks the last one)
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download's progress notification uses id 99 with a maximum of 100.
		Notification n = shadowOf(nm).getNotification(99);
		assertNotNull(n);
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
		// Polls for up to 15 seconds, running one main-looper task every 20 ms so queued progress
		// updates get posted, until FLAG_AUTO_CANCEL appears.
		long end = System.currentTimeMillis() + 15000;
		while ((n.flags & Notification.FLAG_AUTO_CANCEL) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).runOneTask();
			n = shadowOf(nm).getNotification(99);
		}
		assertEquals("下载进度：100%", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));

		// the stand-in archive is no APK of this app: nothing is handed to the installer, and it is removed
		assertFalse(new File(main.getExternalCacheDir(), "novasoft_1.1.0.apk").exists());
		assertFalse(new File(main.getCacheDir(), "novasoft_1.1.0.apk").exists());
		assertNull(main.getPackageManager().getPackageArchiveInfo(
				new File("stubs/server/files/novasoft_1.1.0.apk").getAbsolutePath(), PackageManager.GET_SIGNATURES));
		assertNull(shadowOf(main).getNextStartedActivity());
		// Running the remaining main-looper tasks lets the final notification be cleared, leaving
		// none behind.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void job19_failedDownloadStopsRefreshingTheProgress() throws Exception {
		MainActivity main = updateOffered();
		// the APK's host now answers every request with 500
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(500, -1);
				ex.close();
			}
		});
		failing.start();
		// Setting http.proxyPort to this port is how the download's request is routed to the
		// failing server.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		final NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification shows while the download is tried, and it must then disappear
		// once the download fails.
		assertEquals(1, shadowOf(nm).size());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 0;
			}
		});
		failing.stop(0);
		// the failed download is over: no progress is shown again, nothing stays scheduled
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void job19_sameVersionInstalledSaysUpToDate() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		// With the installed versionCode raised to 2, checkUpdate must answer with the up-to-date
		// toast and never open the offer dialog.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 2;
		new UpdateManager(a).checkUpdate();
		waitForToast(string(R.string.soft_update_no));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------- job 20: push message detail ----------

	private static JPushActivity push(String title, String alert, String extra) {
		// Builds the push detail screen from an intent carrying the JPush notification title,
		// alert and extra JSON under the library's own keys.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JPushActivity.class);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		return Robolectric.buildActivity(JPushActivity.class, intent).setup().get();
	}

	@Test
	public void job20_pushShowsTitleContentAndExtras() {
		JPushActivity a = push("放假通知", "五一放假三天", "{\"type\":\"notice\"}");
		assertEquals("放假通知", text(a, R.id.jpush_activity_title));
		assertEquals("五一放假三天", text(a, R.id.jpush_activity_content));
		assertEquals(View.VISIBLE, view(a, R.id.jpush_activity_extras).getVisibility());
		assertEquals("{\"type\":\"notice\"}", text(a, R.id.jpush_activity_extras));
	}

	@Test
	public void job20_emptyPushShowsPlaceholdersAndHidesExtras() {
		// An empty title and a null alert both fall back to placeholder strings, and extras of {}
		// count as nothing to show.
		JPushActivity a = push("", null, "{}");
		assertEquals(string(R.string.jpush_title_null), text(a, R.id.jpush_activity_title));
		assertEquals(string(R.string.jpush_content_null), text(a, R.id.jpush_activity_content));
		assertEquals(View.GONE, view(a, R.id.jpush_activity_extras).getVisibility());
	}

	@Test
	public void job20_pushWithoutExtrasShowsTitleAndHidesExtras() {
		// A null extra also hides the extras view, while the title is still shown.
		JPushActivity a = push("放假通知", "五一放假三天", null);
		assertEquals("放假通知", text(a, R.id.jpush_activity_title));
		assertEquals(View.GONE, view(a, R.id.jpush_activity_extras).getVisibility());
	}
}
