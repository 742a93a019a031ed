/*
 * Shared Robolectric base for the job tests. Before each test it cancels AQuery work still queued,
 * collects the exceptions AQuery reports from reply callbacks, starts a SchoolServer on a free
 * port and points the JVM's HTTP proxy properties at it. After each test it stops the server and
 * fails if any callback threw. The helpers write a user's sign-in state into SharedPreferences and
 * poll the main looper until a condition holds. They poll because replies are produced on pool
 * threads and only reach the UI once the main looper runs their posted work.
 */
package com.hs.novasoft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.hs.novasoft.function.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Each test gets a fresh server stand-in on a free port, reached through the JVM's proxy setting
 * as the app reaches the real server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/**
	 * Seed accounts and their shared password. The tests put them both in the saved sign-in state
	 * and in direct request bodies, and they expect the server to accept them.
	 */
	protected static final String PARENT = "13800000001";
	protected static final String LEADER = "13800000002";
	protected static final String TEACHER = "13800000003";
	protected static final String PASSWORD = "123456";

	/**
	 * A new server is made in every startServer. A test may stop it early so that the app's
	 * requests fail.
	 */
	protected SchoolServer server;

	/** What the reply callbacks threw: AQuery only reports it, so the test fails on it here. */
	private final List<Throwable> callbackErrors = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startServer() throws Exception {
		AjaxCallback.cancel(); // image loads an earlier test left waiting in AQuery's shared queue
		// The handler is set before the first request so that no callback error goes unrecorded.
		AQUtility.setExceptionHandler((t, e) -> callbackErrors.add(e));
		// Port 0 lets the OS choose a free port. server.port() reports the port actually bound,
		// and everything below reads it from there.
		server = SchoolServer.start(0);
		// Requests that use the JVM's default proxy settings now reach this server. Helpers that
		// must talk to it directly open connections with Proxy.NO_PROXY instead.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		// The handler is cleared before the assertion so that later work no longer adds to this
		// test's list.
		AQUtility.setExceptionHandler(null);
		// Comparing with an empty list makes a failure print every recorded throwable, not just a
		// count.
		Assert.assertEquals(new ArrayList<Throwable>(), callbackErrors);
	}

	/** What sign-in leaves for the seed user: phone, password, role, user id, position. */
	protected static void signedIn(String phone, int roleId, String userId, String positionId) {
		// Each call fills in one part of the state that sign-in would leave. A test can call this
		// again to switch users, because the preferences are shared by every screen and model in
		// the test.
		android.content.Context c = RuntimeEnvironment.getApplication();
		SharedPreferencesUtils.saveLoginInfo(c, phone, PASSWORD, true, roleId);
		SharedPreferencesUtils.saveUserIdAndToken(c, userId, "token");
		SharedPreferencesUtils.saveTeacherPositionAndId(c, "", positionId);
		SharedPreferencesUtils.saveIsLogined(c, true);
	}

	protected static void signedInParent() {
		signedIn(PARENT, 1, "1001", "");
	}

	/** Runs the main looper until the condition holds: replies come back on a pool thread. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds from the first call. The condition is checked after each idle
		// and before the deadline test, so a condition that becomes true on the last pass still
		// returns.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling runs every task already posted to the main looper, including reply callbacks
			// handed over from pool threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives pool threads time to finish a request before the next idle.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the list is shown with the given number of rows. */
	protected static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Visibility is checked as well as the count, because a list can hold the right
				// rows while it is still hidden.
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** Waits for the first message logged under the tag that contains the text, and returns it. */
	protected static String loggedMessage(final String tag, final String text) throws Exception {
		// A one-element array carries the match out of the anonymous Callable, which can only
		// capture effectively final variables.
		final String[] found = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Logs are scanned from the oldest entry. The first matching message wins,
				// including one logged before this call.
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
					if (item.msg != null && item.msg.contains(text)) {
						found[0] = item.msg;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Runs the main looper until the request's progress dialog is closed: its reply has come back. */
	protected static void waitForClosed(final android.app.Dialog progress) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared. A matching toast that is followed by another
				// one never satisfies the wait.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity a, int id) {
		// The cast is unchecked. A wrong view type surfaces as a ClassCastException where the
		// caller assigns the result.
		return (T) a.findViewById(id);
	}
}
