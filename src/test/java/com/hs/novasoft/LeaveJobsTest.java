/*
 * Drives the leave screens end to end through Act, which shows the fragment named by its
 * KEY_FRAGMENT code, against the SchoolServer. The tests cover the history list with paging,
 * refresh and withdrawal, the apply form with its pickers and checks, and the audit and detail
 * screens. Each test writes the signed-in user, opens Act with a fragment code and then waits on
 * the main looper for rows, toasts, closed dialogs or finishing. Activities started by a screen
 * are not launched for it: the test reads the next started intent and builds that activity itself.
 * Results are confirmed on the UI and also on the server, through direct posts that bypass the
 * proxy.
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
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.StuLeave;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.LeaveMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14-16: leave history, applying for leave, auditing a request and its detail. */
public class LeaveJobsTest extends JobTestBase {

	// ---- helpers ----

	private static Act act(int code, Bundle extras) {
		// The fragment code is written into the caller's bundle when one is given. setup() takes
		// the activity through create, start and resume, so the fragment has already sent its
		// first request.
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Act.class);
		Bundle b = extras == null ? new Bundle() : extras;
		b.putInt(Act.KEY_FRAGMENT, code);
		i.putExtras(b);
		return Robolectric.buildActivity(Act.class, i).setup().get();
	}

	/**
	 * Builds and resumes the intent a screen tried to start, so the tests can follow navigation
	 * one step at a time.
	 */
	private static Act open(Intent next) {
		return Robolectric.buildActivity(Act.class, next).setup().get();
	}

	/** The leave history list once it shows the given number of rows. */
	private static ListView history(Act a, final int rows) throws Exception {
		final ListView list = view(a, R.id.fragment_stuleave_lv);
		waitForRows(list, rows);
		return list;
	}

	private static StuLeave item(ListView list, int pos) {
		return (StuLeave) list.getAdapter().getItem(pos);
	}

	/**
	 * Tests find rows by leave id rather than by position. A missing id fails the test here.
	 */
	private static int rowOf(ListView list, String qingJiaId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (qingJiaId.equals(item(list, i).getQingJiaId())) {
				return i;
			}
		}
		throw new AssertionError("no row for leave " + qingJiaId);
	}

	private static String rowText(ListView list, int pos, int id) {
		// A fresh row view, with a null convertView, shows the text exactly as the adapter binds
		// it for that position.
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void longPress(ListView list, int pos) {
		// The listener is called directly with a null view and id equal to position. The idle lets
		// any dialog it opens be shown before the caller reads it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the pull layout by dy pixels (positive pulls down to refresh, negative up to load more). */
	private static void pull(PullToRefreshLayout layout, float dy) {
		// A full second of looper time lets the previous drag's animation end, so the new drag
		// starts from rest.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last pull has settled
		long t = SystemClock.uptimeMillis();
		// The start height leaves room for the drag. For example, dy = -300 starts at 400 and
		// moves up 30 pixels per step to 100, while dy = 300 goes from 100 to 400.
		float y = dy > 0 ? 100 : 400;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 10 ms apart in event time, split the drag evenly. The up event follows at
			// 120 ms.
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	private static void pullUp(ListView list) {
		// Selecting the last row scrolls the list to its end before the upward pull.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The cast relies on the list sitting directly inside the PullToRefreshLayout.
		pull((PullToRefreshLayout) list.getParent(), -300);
	}

	/** Posts an action straight to the server stand-in as the given user and returns its reply. */
	private String post(String phone, String action, String... kv) throws Exception {
		// Proxy.NO_PROXY skips the proxy properties and connects straight to the server's port.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/app/apppost.aspx/App/AppPost.aspx?action=" + action).openConnection(Proxy.NO_PROXY);
		// The credentials always come first, then the key/value pairs. Only the values are
		// URL-encoded, and an odd number of kv entries throws ArrayIndexOutOfBoundsException.
		StringBuilder body = new StringBuilder("UserMobile=" + phone + "&UserPassWord=" + PASSWORD);
		for (int i = 0; i < kv.length; i += 2) {
			body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		// The whole body is read as UTF-8. On an error status, getInputStream throws instead of
		// returning the body.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The leave as the server lists it to the user (first page of 50), or null. */
	private JsonObject leaveOnServer(String phone, String action, String qingJiaId) throws Exception {
		// A page size of 50 holds every leave these tests create, so a single page is enough to
		// search.
		JsonArray reply = JsonParser.parseString(post(phone, action, "PageIndex", "1", "PageSize", "50")).getAsJsonArray();
		// The list of leaves is held under "date" in the reply's last element.
		for (JsonElement e : reply.get(reply.size() - 1).getAsJsonObject().getAsJsonArray("date")) {
			if (qingJiaId.equals(e.getAsJsonObject().get("QingJiaId").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private int parentLeavesOnServer() throws Exception {
		JsonArray reply = JsonParser.parseString(post(PARENT, "QingJia_GetList_FromJiaZhang")).getAsJsonArray();
		// The total is read from the fourth element's "Value", so it counts every leave and not
		// just one page.
		return Integer.parseInt(reply.get(3).getAsJsonObject().get("Value").getAsString());
	}

	private void parentAsksLeave(String reason) throws Exception {
		// Every added request uses the same teacher, student and times; only the reason differs,
		// so tests can find their rows by reason.
		post(PARENT, "ShenQingQingJia", "FromTeacherId", "1", "StudentNo", "2015001",
				"QingJiaStartTime", "20300506080000", "QingJiaEndTime", "20300506170000", "QingJiaLiYou", reason);
	}

	/** Picks 王小明 and his head teacher 张丽 in the parent's picker opened from the form. */
	private static void pickChild(Act form) throws Exception {
		// Tapping the student field starts the picker activity. The test then builds that activity
		// from the recorded intent.
		view(form, R.id.leave_commit_stuName).performClick();
		Intent picker = shadowOf(form).getNextStartedActivity();
		assertEquals(FragmentLeaveActivity.class.getName(), picker.getComponent().getClassName());
		final FragmentLeaveActivity p = Robolectric.buildActivity(FragmentLeaveActivity.class, picker).setup().get();
		final ListView students = view(p, R.id.leave_parents_stu_lv);
		waitForRows(students, 2);
		// The first student is chosen, and this must load the teacher list before a teacher can be
		// picked.
		students.performItemClick(null, 0, 0);
		final ListView teachers = view(p, R.id.leave_stu_teacher_lv);
		waitForRows(teachers, 2);
		// The teacher order is not relied on, so the row is chosen by the teacher's name.
		int pick = "张丽".equals(((Teacher) teachers.getAdapter().getItem(0)).getTeacherName()) ? 0 : 1;
		teachers.performItemClick(null, pick, pick);
		// Picking a teacher finishes the picker. The idle runs whatever the pick posted before the
		// caller reads the form.
		assertTrue(p.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a time field and picks the date and time in the two pickers FragmentDataDialog shows. */
	private static void pickTime(Act form, int field, int year, int month, int day, int hour, int minute) {
		// The month is zero-based, as in DatePickerDialog. For example, 2030, 4, 6 is 6 May, which
		// the form then shows as "05月06日".
		view(form, field).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The date dialog comes first. Confirming it opens the time dialog, which becomes the
		// latest dialog.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Act a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static int drawableOf(Act a, int id) {
		// The drawable's source resource id lets tests compare the state image with R.drawable
		// constants.
		return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
	}

	/** The head teacher's history, tapped on the request with the id: the audit screen it opens. */
	private static Act openAudit(String qingJiaId) throws Exception {
		// This signed-in user's history shows two rows, and tapping a pending request there opens
		// the audit screen.
		signedIn(LEADER, 2, "2001", "1");
		Act h = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(h, 2);
		int pos = rowOf(list, qingJiaId);
		list.performItemClick(null, pos, pos);
		Intent next = shadowOf(h).getNextStartedActivity();
		assertEquals(Act.FRAGMENT_LEAVE_AUDIT, next.getIntExtra(Act.KEY_FRAGMENT, -1));
		return open(next);
	}

	private static void waitFinishing(final Act a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** A history model of the signed-in user after its first page and two more: the last follows a partial page. */
	private static LeaveMode pagedTwice(boolean parent) throws Exception {
		LeaveMode m = new LeaveMode(Robolectric.buildActivity(Activity.class).setup().get()); // it shows progress dialogs
		// Counting replies lets each fetch wait for its own reply, so a load-more never overlaps
		// the request before it.
		final int[] replies = {0};
		m.addResponseListener(new BusinessResponse() {
			public void OnMessageResponse(String url, String jo, AjaxStatus status) {
				replies[0]++;
			}
		});
		// The first pass fetches page one. The second and third load more; the third follows a
		// page that was only partly full.
		for (int i = 1; i <= 3; i++) {
			if (i == 1) {
				if (parent) m.parentsFetchStuLeaveHistory(); else m.teachersFetchHistoryLeave();
			} else {
				if (parent) m.parentsFetchMoreStuLeaveHistory(); else m.teachersFetchMoreHistoryLeave();
			}
			final int n = i;
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return replies[0] == n;
				}
			});
		}
		return m;
	}

	// ---- job 14: leave history ----

	@Test
	public void job14_parentListsRefreshesAndLoadsMore() throws Exception {
		// Ten new requests plus the parent's three seeded ones make 13, of which the first page
		// shows 10.
		for (int i = 0; i < 10; i++) {
			parentAsksLeave("事假" + i);
		}
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		assertEquals(a.getString(R.string.leave_title_history), text(a, R.id.toolbar_title_tv));
		ListView list = history(a, 10);
		assertEquals("王小明", rowText(list, 0, R.id.leave_stu_name_tv));
		assertEquals("张丽", rowText(list, 0, R.id.leave_teacher_name_tv));

		pullUp(list);
		// Loading more appends the remaining 3 rows, for 13 in all.
		history(a, 13);
		// Row index 10 is the first row of the second page, which is an older seeded request.
		assertEquals("发烧，去医院看病", item(list, 10).getQingJiaLiYou());
		pullUp(list); // the last page: nothing more is fetched
		// The sleep gives a stray request time to come back and change the count before it is
		// checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, list.getAdapter().getCount());

		// The newest request should now top the list after refresh.
		parentAsksLeave("新的事假");
		// The list is scrolled back to the top before the downward pull that refreshes it.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		pull((PullToRefreshLayout) list.getParent(), 300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "新的事假".equals(item(list, 0).getQingJiaLiYou());
			}
		});
		// Refresh replaces the list with the first page alone, so the count drops from 13 back to
		// 10.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void job14_parentWithdrawsPendingRequest() throws Exception {
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		final ListView list = history(a, 3);
		// Request "1" is pending, so a long press asks whether to withdraw it.
		longPress(list, rowOf(list, "1"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("申请撤销未审核的请假单？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the server confirms the withdrawal, the list reloads with two rows.
		history(a, 2);
		for (int i = 0; i < 2; i++) {
			assertFalse("1".equals(item(list, i).getQingJiaId()));
		}
		assertNull(leaveOnServer(PARENT, "QingJia_GetList_FromJiaZhang", "1"));
	}

	@Test
	public void job14_withdrawWhileServerIsDownKeepsTheList() throws Exception {
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(a, 3);
		// The server is stopped after the list loads, so the withdrawal request fails.
		server.stop();
		longPress(list, rowOf(list, "1"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The progress dialog closes once the failed reply is handled, and the three rows must
		// still be there.
		waitForClosed(ShadowDialog.getLatestDialog());
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void job14_withdrawWithMorePagesLoadedThenLoadMoreShowsEachRequestOnce() throws Exception {
		for (int i = 0; i < 9; i++) {
			parentAsksLeave("事假" + i); // 12 requests on the server
		}
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		final ListView list = history(a, 10);
		final String withdrawn = item(list, 0).getQingJiaId();
		// The newest request is withdrawn, leaving 11 on the server.
		longPress(list, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the first page comes again from the server: 10 rows, the withdrawn one gone
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 10 && !withdrawn.equals(item(list, 0).getQingJiaId());
			}
		});
		// Loading more after the withdrawal must not repeat the row that moved from page two onto
		// page one. The set below fails on any duplicate id.
		pullUp(list);
		history(a, 11);
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < 11; i++) {
			assertTrue(ids.add(item(list, i).getQingJiaId()));
		}
		assertFalse(ids.contains(withdrawn));
		assertEquals(11, parentLeavesOnServer());
	}

	@Test
	public void job14_loadMoreAfterPartialLastPageAddsNoRowTwice() throws Exception {
		for (int i = 0; i < 10; i++) {
			parentAsksLeave("事假" + i); // 13 requests for the parent, 12 for the head teacher
		}
		signedInParent();
		// The parent's pages return 10, then 3, then nothing, so 13 rows and none added twice.
		assertEquals(13, pagedTwice(true).mStuLeaves.size());
		signedIn(LEADER, 2, "2001", "1");
		// For the head teacher the pages return 10, then 2, then nothing, so 12 rows.
		assertEquals(12, pagedTwice(false).mStuLeaves.size());
	}

	@Test
	public void job14_refreshShowsNoRowsOnceEveryRequestIsWithdrawn() throws Exception {
		// This second parent has only request 4.
		signedIn("13800000004", 1, "1004", "");
		Act p = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView parentList = history(p, 1); // request 4
		signedIn(LEADER, 2, "2001", "1");
		Act t = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView teacherList = history(t, 2); // requests 1 and 4
		// The pending requests are withdrawn behind the screens' backs. Both refreshes must then
		// empty their lists rather than keep the old rows.
		post(PARENT, "DeleteShenQingQingJia", "QingQingId", "1");
		post("13800000004", "DeleteShenQingQingJia", "QingQingId", "4");
		((PullToRefreshLayout) teacherList.getParent()).autoRefresh();
		history(t, 0);
		// The leader's sign-in overwrote the shared preferences, so the parent's sign-in is
		// restored before that list refreshes.
		signedIn("13800000004", 1, "1004", "");
		((PullToRefreshLayout) parentList.getParent()).autoRefresh();
		history(p, 0);
	}

	@Test
	public void job14_tapOpensDetailForParentAndAuditForTeacher() throws Exception {
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(a, 3);
		// For a parent, even a pending request opens the detail screen, not the audit screen.
		int pending = rowOf(list, "1");
		list.performItemClick(null, pending, pending);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(Act.class.getName(), detail.getComponent().getClassName());
		assertEquals(Act.FRAGMENT_LEAVE_DETAIL, detail.getIntExtra(Act.KEY_FRAGMENT, -1));
		// The tapped leave travels in the intent as a Parcelable under "parcelable".
		assertEquals("1", ((StuLeave) detail.getParcelableExtra("parcelable")).getQingJiaId());

		signedIn(LEADER, 2, "2001", "1");
		Act t = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView teacherList = history(t, 2);
		int row = rowOf(teacherList, "1");
		teacherList.performItemClick(null, row, row);
		Intent audit = shadowOf(t).getNextStartedActivity();
		assertEquals(Act.FRAGMENT_LEAVE_AUDIT, audit.getIntExtra(Act.KEY_FRAGMENT, -1));
		assertEquals("1", ((StuLeave) audit.getParcelableExtra("parcelable")).getQingJiaId());

		// a decided request opens the detail for a teacher too
		signedIn(TEACHER, 2, "2002", "2");
		Act s = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView subjectList = history(s, 2);
		int decided = rowOf(subjectList, "2");
		subjectList.performItemClick(null, decided, decided);
		assertEquals(Act.FRAGMENT_LEAVE_DETAIL, shadowOf(s).getNextStartedActivity().getIntExtra(Act.KEY_FRAGMENT, -1));
	}

	@Test
	public void job14_longPressOnDecidedRequestOffersNoWithdrawal() throws Exception {
		signedInParent();
		Act a = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(a, 3);
		// If the count of shown dialogs does not change, no withdrawal was offered.
		int dialogs = ShadowDialog.getShownDialogs().size();
		longPress(list, rowOf(list, "2"));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(3, list.getAdapter().getCount());
		assertNotNull(leaveOnServer(PARENT, "QingJia_GetList_FromJiaZhang", "2"));
	}

	// ---- job 15: apply for leave ----

	@Test
	public void job15_parentAppliesAndHistoryListsIt() throws Exception {
		signedInParent();
		Act h = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(h, 3);
		// The right toolbar button on the history screen opens the apply form.
		view(h, R.id.toolbar_right_btn).performClick();
		Intent next = shadowOf(h).getNextStartedActivity();
		assertEquals(Act.FRAGMENT_LEAVE, next.getIntExtra(Act.KEY_FRAGMENT, -1));
		Act form = open(next);

		pickChild(form);
		assertEquals("王小明", text(form, R.id.leave_commit_stuName));
		assertEquals("张丽", text(form, R.id.leave_commit_teacherName));
		// The form should show 6 May at 08:00 to 17:30.
		pickTime(form, R.id.leave_commit_startTime, 2030, 4, 6, 8, 0);
		pickTime(form, R.id.leave_commit_endTime, 2030, 4, 6, 17, 30);
		assertEquals("05月06日   08:00", text(form, R.id.leave_commit_startTime));
		assertEquals("05月06日   17:30", text(form, R.id.leave_commit_endTime));
		((EditText) view(form, R.id.leave_conntent_ed)).setText("家里有事");
		view(form, R.id.toolbar_right_btn).performClick();

		// The success toast comes first, then the form finishes. The history screen below it
		// reloads with four rows.
		waitForToast("请假申请已提交，请等待老师审批");
		waitFinishing(form);
		history(h, 4);
		assertEquals("家里有事", item(list, 0).getQingJiaLiYou());
		// The row shows the server's stored time with seconds.
		assertEquals("2030-05-06 08:00:00", rowText(list, 0, R.id.leave_start_time_tv));
		assertEquals("2030-05-06 17:30:00", rowText(list, 0, R.id.leave_end_time_tv));
		// The saved request keeps the id of the teacher picked in the picker.
		assertEquals("1", item(list, 0).getFromTeacherId());
	}

	@Test
	public void job15_teachersOpenTheirOwnPickers() throws Exception {
		signedIn(LEADER, 2, "2001", "1");
		Act form = act(Act.FRAGMENT_LEAVE, null);
		view(form, R.id.leave_commit_stuName).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(FragmentLeaveLeaderActivity.class.getName(), next.getComponent().getClassName());
		FragmentLeaveLeaderActivity leader = Robolectric.buildActivity(FragmentLeaveLeaderActivity.class, next).setup().get();
		final ListView grades = view(leader, R.id.leave_schoolgrades_lv);
		// The leader's picker shows two grades and the teacher's picker shows two classes; both
		// are loaded from the server.
		waitForRows(grades, 2);

		signedIn(TEACHER, 2, "2002", "2");
		Act form2 = act(Act.FRAGMENT_LEAVE, null);
		view(form2, R.id.leave_commit_stuName).performClick();
		Intent next2 = shadowOf(form2).getNextStartedActivity();
		assertEquals(FragmentLeaveTeacherActivity.class.getName(), next2.getComponent().getClassName());
		FragmentLeaveTeacherActivity teacher = Robolectric.buildActivity(FragmentLeaveTeacherActivity.class, next2).setup().get();
		final ListView classes = view(teacher, R.id.leave_parents_stu_lv);
		waitForRows(classes, 2);
	}

	@Test
	public void job15_teacherPickerKeepsClassesWhenPupilsReplyIsRefused() throws Exception {
		signedIn(TEACHER, 2, "2002", "2");
		FragmentLeaveTeacherActivity teacher = Robolectric.buildActivity(FragmentLeaveTeacherActivity.class).setup().get();
		final ListView classes = view(teacher, R.id.leave_parents_stu_lv);
		ListView pupils = view(teacher, R.id.leave_stu_teacher_lv);
		waitForRows(classes, 2);
		// the server no longer takes the stored password: the class's pupils are refused
		SharedPreferencesUtils.saveLoginInfo(teacher, TEACHER, "changed", true, 2);
		shadowOf(classes).performItemClick(0);
		loggedMessage("BooksMode", "用户验证失败");
		// After the refused reply the picker stays on the class list, and the pupil list is not
		// shown.
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(View.GONE, pupils.getVisibility());
		assertEquals("班级", ((TextView) view(teacher, R.id.toolbar_title_tv)).getText().toString());
	}

	@Test
	public void job15_noChildPickedIsRefused() throws Exception {
		signedInParent();
		Act form = act(Act.FRAGMENT_LEAVE, null);
		((EditText) view(form, R.id.leave_conntent_ed)).setText("家里有事");
		view(form, R.id.toolbar_right_btn).performClick();
		// Without a picked child the form refuses to submit and stays open.
		assertEquals("请选择学生!", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	public void job15_formLeftBeforeTheReplyIsNotAnswered() throws Exception {
		signedInParent();
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Act.class);
		i.putExtra(Act.KEY_FRAGMENT, Act.FRAGMENT_LEAVE);
		// The controller is kept so that the form can be destroyed while its request is still in
		// flight.
		ActivityController<Act> controller = Robolectric.buildActivity(Act.class, i).setup();
		Act form = controller.get();
		pickChild(form);
		pickTime(form, R.id.leave_commit_startTime, 2030, 4, 6, 8, 0);
		pickTime(form, R.id.leave_commit_endTime, 2030, 4, 6, 17, 30);
		((EditText) view(form, R.id.leave_conntent_ed)).setText("家里有事");
		view(form, R.id.toolbar_right_btn).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		controller.pause().stop().destroy(); // the user leaves before the reply
		// The reply arrives after the form is destroyed. Its callback must not throw, which
		// stopServer checks through the recorded callback errors.
		waitForClosed(sending);
		// The request still reaches the server: the parent's three seeded requests plus this one.
		assertEquals(4, parentLeavesOnServer());
	}

	@Test
	public void job15_endBeforeStartIsRefused() throws Exception {
		signedInParent();
		Act form = act(Act.FRAGMENT_LEAVE, null);
		pickChild(form);
		pickTime(form, R.id.leave_commit_startTime, 2030, 4, 6, 10, 0);
		pickTime(form, R.id.leave_commit_endTime, 2030, 4, 6, 8, 0);
		// The end time is rejected as soon as it is picked, with a toast and an error on the
		// field.
		assertEquals("结束时间要大于开始时间", ShadowToast.getTextOfLatestToast());
		assertNotNull(((TextView) view(form, R.id.leave_commit_endTime)).getError());
		((EditText) view(form, R.id.leave_conntent_ed)).setText("家里有事");
		// Clearing the toasts proves that the next message comes from the submit itself.
		ShadowToast.reset();
		view(form, R.id.toolbar_right_btn).performClick();
		assertEquals("结束时间要大于开始时间", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any request time to arrive, and the server count must stay at
		// three.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
		assertEquals(3, parentLeavesOnServer());
	}

	@Test
	public void job15_emptyReasonIsRefused() throws Exception {
		signedInParent();
		Act form = act(Act.FRAGMENT_LEAVE, null);
		pickChild(form);
		pickTime(form, R.id.leave_commit_startTime, 2030, 4, 6, 8, 0);
		pickTime(form, R.id.leave_commit_endTime, 2030, 4, 6, 17, 0);
		((EditText) view(form, R.id.leave_conntent_ed)).setText("   ");
		view(form, R.id.toolbar_right_btn).performClick();
		assertEquals("请 输入请假原因!", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
		assertEquals(3, parentLeavesOnServer());
	}

	// ---- job 16: audit and detail ----

	@Test
	public void job16_headTeacherPassesRequest() throws Exception {
		Act audit = openAudit("1");
		assertEquals("王小明", text(audit, R.id.leave_audit_stu_name_tv));
		assertEquals("发烧，去医院看病", text(audit, R.id.leave_audit_cause_tv));
		assertEquals("2025-03-03 08:00", text(audit, R.id.leave_audit_starttime_tv));
		// A pending request shows the waiting image, and passing it is the default choice.
		assertEquals(R.drawable.leave_aduit_through_waitting, drawableOf(audit, R.id.leave_audit_state_img));
		view(audit, R.id.toolbar_right_btn).performClick();
		waitForToast("已批准");
		waitFinishing(audit);
		// After passing, the server lists request "1" with Status 1.
		assertEquals(1, leaveOnServer(PARENT, "QingJia_GetList_FromJiaZhang", "1").get("Status").getAsInt());
	}

	@Test
	public void job16_headTeacherRejectsWithReason() throws Exception {
		Act audit = openAudit("1");
		// Choosing to reject prompts for a reason and switches the state image.
		view(audit, R.id.leave_audit_radio_fail).performClick();
		assertEquals("请简单输入拒绝原因", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.leave_aduit_through_fail, drawableOf(audit, R.id.leave_audit_state_img));
		((EditText) view(audit, R.id.leave_audit_advice_ed)).setText("请补交病历");
		view(audit, R.id.toolbar_right_btn).performClick();
		waitForToast("已驳回");
		waitFinishing(audit);
		JsonObject leave = leaveOnServer(PARENT, "QingJia_GetList_FromJiaZhang", "1");
		// After rejecting, the server stores Status -1 together with the typed reason.
		assertEquals(-1, leave.get("Status").getAsInt());
		assertEquals("请补交病历", leave.get("ShenPiLiYou").getAsString());
	}

	@Test
	public void job16_rejectWithoutReasonIsRefused() throws Exception {
		Act audit = openAudit("1");
		view(audit, R.id.leave_audit_radio_fail).performClick();
		// Rejecting with no reason is refused before anything is sent, so the server still shows
		// Status 0.
		view(audit, R.id.toolbar_right_btn).performClick();
		assertEquals("拒绝学生请假时需填写拒绝原因", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(audit.isFinishing());
		assertEquals(0, leaveOnServer(PARENT, "QingJia_GetList_FromJiaZhang", "1").get("Status").getAsInt());
	}

	@Test
	public void job16_detailShowsRequestAndStatus() throws Exception {
		signedInParent();
		Act h = act(Act.FRAGMENT_STU_ASK_LEAVE, null);
		ListView list = history(h, 3);
		// Request "3" is already decided, so it opens the detail screen with the teacher's advice
		// and the rejected image.
		int pos = rowOf(list, "3");
		list.performItemClick(null, pos, pos);
		Act d = open(shadowOf(h).getNextStartedActivity());
		assertEquals("详情", text(d, R.id.toolbar_title_tv));
		assertEquals("王小红", text(d, R.id.leave_detail_stu_name_tv));
		assertEquals("刘强", text(d, R.id.leave_detail_teacher_name_tv));
		assertEquals("2025-02-20 13:00", text(d, R.id.leave_detail_starttime_tv));
		assertEquals("2025-02-20 17:00", text(d, R.id.leave_detail_endtime_tv));
		assertEquals("牙疼", text(d, R.id.leave_detail_cause_tv));
		assertEquals("请补充医院证明", text(d, R.id.leave_detail_advice_tv));
		assertEquals(R.drawable.leave_aduit_through_fail, drawableOf(d, R.id.leave_deatial_state_img));
	}
}
