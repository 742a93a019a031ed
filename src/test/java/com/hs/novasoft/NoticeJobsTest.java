/*
 * Drives the notice screens of Act against the test server: a teacher's group-send form, the sent
 * and received notice lists, the home menu's unread count, and paging of the sent list by a
 * pull-up gesture. Each test first signs in a user through the base class helpers, then builds Act
 * with an Intent whose KEY_FRAGMENT extra picks the screen. Replies arrive asynchronously, so the
 * tests wait on list rows or dialogs before asserting. teacherSends posts notices over HTTP
 * outside the app to fill the server before a list opens, and server.stop() drives the failure
 * paths.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-10: send a group notice; the notices lists, paging and the unread count. */
public class NoticeJobsTest extends JobTestBase {

	/**
	 * The confirmation dialog's text after a successful send; the first job9 test waits until the
	 * latest AlertDialog shows exactly this before it presses the positive button.
	 */
	private static final String SENT = "已成功发送通知,是否查看历史通知？";

	/**
	 * setup() runs create, start and resume, so the chosen screen is already showing when it is
	 * returned.
	 */
	private static Act act(int fragment) {
		return Robolectric.buildActivity(Act.class, actIntent(fragment)).setup().get();
	}

	/**
	 * Every Act screen here is chosen only by the KEY_FRAGMENT int extra; callers add
	 * screen-specific extras to this Intent.
	 */
	private static Intent actIntent(int fragment) {
		return new Intent(RuntimeEnvironment.getApplication(), Act.class).putExtra(Act.KEY_FRAGMENT, fragment);
	}

	/** The send screen as the subject teacher's address book opens it for two picked parents. */
	private static Act sendScreen(String title, String content) {
		// The arguments are used as they stand; teacherSends posts with the same UserId 2002, so
		// both paths act as one teacher.
		signedIn(TEACHER, 2, "2002", "2");
		// Tag 130 and a value of two student numbers joined by '_' are the extras the address book
		// passes for two picked parents.
		Intent i = actIntent(Act.FRAGMENT_SENDGROUPMSG).putExtra("tag", 130).putExtra("value", "2015001_2015002");
		Act a = Robolectric.buildActivity(Act.class, i).setup().get();
		((EditText) view(a, R.id.fragment_opinion_add_title_ed)).setText(title);
		((EditText) view(a, R.id.fragment_opinion_add_content_ed)).setText(content);
		// Send is clicked before returning, so callers see the submit's outcome: a toast for an
		// empty field, or the confirmation dialog once the reply is back.
		view(a, R.id.fragment_opinion_add_commit_btn).performClick();
		return a;
	}

	/**
	 * Returns the same ListView it waited on, so later getAdapter calls on it also see pages
	 * appended afterwards.
	 */
	private static ListView waitForNotices(Act a, final int n) throws Exception {
		final ListView lv = view(a, R.id.fragment_notifymsg_lv);
		waitForRows(lv, n);
		return lv;
	}

	/**
	 * The row is inflated afresh with a null convertView instead of reading a visible child, so
	 * rows scrolled off screen can be checked too.
	 */
	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * The toolbars are includes that share the child id toolbar_title_tv, so the toolbar's own id
	 * picks which title is read.
	 */
	private static String toolbarTitle(Act a, int toolbarId) {
		return ((TextView) view(a, toolbarId).findViewById(R.id.toolbar_title_tv)).getText().toString();
	}

	/** The subject teacher sends a notice straight to the server, as another phone would. */
	private void teacherSends(String title) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://203.0.113.10:8800/app/apppost.aspx/App/AppPost.aspx?action=TeacherSendMsg").openConnection();
		c.setDoOutput(true);
		// Only the title goes through URLEncoder, since it carries non-ASCII text; StudentNo names
		// a single recipient.
		String body = "UserId=2002&UserMobile=" + TEACHER + "&UserPassWord=" + PASSWORD + "&StudentNo=2014001&TongZhiContent=x&TongZhiTitle="
				+ URLEncoder.encode(title, "UTF-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Only the status is checked; the reply body is not read, but its stream is closed to
		// release the connection.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	/** Scrolls to the last row and drags the list up past the footer, as a finger does. */
	private static void pullUp(ViewGroup refresh, ListView lv) {
		// Selecting the last row first makes the upward drag start from the list's end; the
		// one-second idle lets that scroll settle.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Events go to the refresh container, not the list, so it can take the drag: down at y
		// 300, a 20 px move, then a jump to y 0 (300 px in all), then up.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 280, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 0, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void job9_teacherSendsGroupNoticeSeenInSentHistoryAndByParent() throws Exception {
		Act send = sendScreen("期中考试", "下周三期中考试，请督促复习。");
		assertEquals("群发通知", toolbarTitle(send, R.id.fragment_opinion_toolbarL));
		// The dialog only shows once the asynchronous reply is handled, so it is polled for
		// instead of asserted at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && SENT.equals(shadowOf(d).getMessage().toString());
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive click posts, before checking that the title is cleared and
		// the history screen was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((EditText) view(send, R.id.fragment_opinion_add_title_ed)).getText().toString());
		Intent history = shadowOf(send).getNextStartedActivity();
		assertEquals(Act.FRAGMENT_NOFITY_LIST, history.getIntExtra(Act.KEY_FRAGMENT, -1));

		Act sent = Robolectric.buildActivity(Act.class, history).setup().get();
		assertEquals("已发通知", toolbarTitle(sent, R.id.fragment_notifymsg_toolbarL));
		// Two rows, newest first: the notice just sent, then one already on the server.
		ListView sentLv = waitForNotices(sent, 2);
		assertEquals("期中考试", rowText(sentLv, 0, R.id.notifymsg_item_title));
		assertEquals("下周三期中考试，请督促复习。", rowText(sentLv, 0, R.id.notifymsg_item_content_tv));
		assertEquals("数学作业", rowText(sentLv, 1, R.id.notifymsg_item_title));

		// The parent reads the same server state, so the notice sent above is row 0 of four
		// received notices.
		signedInParent();
		ListView received = waitForNotices(act(Act.FRAGMENT_NOFITY_LIST), 4);
		assertEquals("期中考试", rowText(received, 0, R.id.notifymsg_item_title));
		// Checked by suffix because the date text in front of the sender label varies.
		assertTrue(rowText(received, 0, R.id.notifymsg_item_date_tv).endsWith("来自：刘强"));
	}

	@Test
	public void job9_serverDownKeepsTheNoticeAndTheSentListEmpty() throws Exception {
		// Stopping the server before anything loads makes both the send and the later list request
		// fail.
		server.stop();
		Act send = sendScreen("期中考试", "下周三期中考试");
		loggedMessage("SendGroupMsgMode", "TeacherSendMsg"); // the failed reply has come back
		// A failed send keeps the typed title, unlike a success, after which the form is cleared.
		assertEquals("期中考试", ((EditText) view(send, R.id.fragment_opinion_add_title_ed)).getText().toString());
		Act sent = act(Act.FRAGMENT_NOFITY_LIST);
		loggedMessage("GetMyNotifyMode", "TeacherSendTongZhiLog");
		// No adapter is ever set when the list request fails, so null rather than an empty adapter
		// marks the empty list.
		assertNull(((ListView) view(sent, R.id.fragment_notifymsg_lv)).getAdapter());
	}

	@Test
	public void job9_emptyTitleIsNotSent() {
		// Validation runs before any request: a toast and no dialog at all, so nothing waits on
		// the server.
		sendScreen("", "下周三期中考试");
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void job9_emptyContentIsNotSent() {
		sendScreen("期中考试", "");
		// The same local check as for the title, with its own toast text.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void job10_parentReadsNoticesFromTheMenuAndTheUnreadCountDrops() throws Exception {
		signedInParent();
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		final ListView menu = view(home.get(), R.id.main_menu_lv);
		// Menu item 1 is the notices label with the unread count in parentheses, filled in after
		// the asynchronous count request; the seeded parent has 2 unread.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "通知(2)".equals(menu.getAdapter().getItem(1));
			}
		});

		shadowOf(menu).performItemClick(1);
		Intent next = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Act.FRAGMENT_NOFITY_LIST, next.getIntExtra(Act.KEY_FRAGMENT, -1));
		// Pausing home is what leaving it does, so the later resume is the return that makes it
		// ask for the count again.
		home.pause();
		Act notices = Robolectric.buildActivity(Act.class, next).setup().get();
		assertEquals("通知", toolbarTitle(notices, R.id.fragment_notifymsg_toolbarL));
		// Three notices, newest first; after this list has loaded, the count is expected to be
		// gone.
		ListView lv = waitForNotices(notices, 3);
		assertEquals("数学作业", rowText(lv, 0, R.id.notifymsg_item_title));
		assertEquals("家长会通知", rowText(lv, 1, R.id.notifymsg_item_title));
		assertEquals("春季开学通知", rowText(lv, 2, R.id.notifymsg_item_title));
		assertTrue(rowText(lv, 1, R.id.notifymsg_item_date_tv).endsWith("来自：张丽"));

		// back on the home screen the count is asked again and is gone
		final ListAdapter before = menu.getAdapter();
		home.resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.getAdapter() != before;
			}
		});
		// With no unread notices the label has no count part at all, not "(0)".
		assertEquals("通知", menu.getAdapter().getItem(1));
	}

	@Test
	public void job10_teacherLoadsMoreSentNoticesUntilTheLastPage() throws Exception {
		// Ten new notices plus one already on the server make 11, one more than the first page of
		// 10, so there are exactly two pages.
		for (int i = 1; i <= 10; i++) {
			teacherSends("作业" + i);
		}
		signedIn(TEACHER, 2, "2002", "2");
		Act a = act(Act.FRAGMENT_NOFITY_LIST);
		ViewGroup refresh = view(a, R.id.fragment_notifymsg_refresh_view);
		// Child 2 of the refresh container is the footer, whose text reports the load state.
		TextView footer = (TextView) refresh.getChildAt(2);
		// The first page holds 10 rows, and the last notice sent, 作业10, is on top.
		ListView lv = waitForNotices(a, 10);
		assertEquals("作业10", rowText(lv, 0, R.id.notifymsg_item_title));

		pullUp(refresh, lv);
		// The footer shows loading right after the drag, before the second page arrives.
		assertEquals("正在加载...", footer.getText().toString());
		waitForNotices(a, 11);
		// Page two adds the one older notice as the 11th row, index 10.
		assertEquals("数学作业", rowText(lv, 10, R.id.notifymsg_item_title));

		// page 2 of 2 was the last: the next pull asks nothing and ends at once
		pullUp(refresh, lv);
		// The footer goes straight to success with no request; after a further second of idle time
		// the row count is still 11.
		assertEquals("加载成功", footer.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(11, lv.getAdapter().getCount());
	}
}
