/*
 * Drives the campus-card screens end to end in Robolectric, always as a signed-in parent. Helpers
 * chain the screens: tapOneCardItem returns the intent MainActivity's card list starts, pickChild
 * feeds that intent to Act and returns the next one, and a test then builds Act again from it.
 * Each test asserts on the extras carried between screens, the rows the lists receive from the
 * server, and the text of the pull-to-refresh footer. Month changes go through the real
 * DatePickerDialog, and monthText computes the label the month button should show. Failure cases
 * stop the server or clear the active network before acting.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.fragment.FragmentContent;
import com.hs.novasoft.itemclass.OcKaoQin;
import com.hs.novasoft.rongyun.demo.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: campus-card records (FragmentOneCard → Act 60 → Act 70) by month, refresh and load more.
 * Job 13: Yangchengtong balance and area pages (Act 80, FragmentWebView).
 */
public class CampusCardJobsTest extends JobTestBase {

	/**
	 * Runs before every test, so the tab taps and the directly built Act instances all act as the
	 * parent.
	 */
	@Before
	public void signIn() {
		signedInParent();
	}

	/** MainActivity's second tab, the card item at the position FragmentOneCard lists it, tapped. */
	private static Intent tapOneCardItem(int position) {
		// setup() takes the activity through create, start and resume, so the tab host and its
		// fragments exist before the tab is switched.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// setCurrentTab only queues a fragment transaction; running it now attaches the card
		// fragment, so its list can be found on the next line.
		main.getSupportFragmentManager().executePendingTransactions();
		ListView items = view(main, R.id.fragment_onecard_listview);
		// The clicked view is null and the id equals the position. The started intent is only
		// recorded by the shadow, so getNextStartedActivity returns it, or null when the click
		// started nothing.
		items.performItemClick(null, position, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Act 60 opened with the intent, the child at the position tapped once the list is there. */
	private static Intent pickChild(Intent act60, int position) throws Exception {
		Act students = Robolectric.buildActivity(Act.class, act60).setup().get();
		final ListView list = view(students, R.id.fragment_student_listview);
		// The students' rows arrive in a server reply, so the click waits for them first; clicking
		// an empty list would reach no item.
		waitForRows(list, 2);
		list.performItemClick(null, position, position);
		return shadowOf(students).getNextStartedActivity();
	}

	/** Record ids in the order the list shows them. */
	private static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Every adapter item is cast to OcKaoQin, so an adapter holding any other type throws
			// ClassCastException here.
			ids.add(((OcKaoQin) a.getItem(i)).getKaoQinId());
		}
		return ids;
	}

	/** A drag up from the list's last row, past the footer: the layout hands it to its listener's onLoadMore. */
	private static void dragUp(PullToRefreshLayout layout) {
		// The layout's child 0 is taken to be the list. Selecting the last row and idling the main
		// looper lays the list out with its end in view before the drag starts.
		ListView list = (ListView) layout.getChildAt(0);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the layout's bottom and moves 300 px up in a single MOVE.
		// With an 800 px layout, the finger goes from y 790 to y 490. All three events share the
		// down time t.
		float y = layout.getHeight() - 10;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y - 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y - 300, 0));
	}

	private static String footerText(PullToRefreshLayout layout) {
		// Reads the layout's child at index 2 as the footer, so this depends on the order of the
		// layout's children.
		return ((TextView) layout.getChildAt(2)).getText().toString();
	}

	/** The month picker opened from the month button, set to the first of month+delta and confirmed. */
	private static void chooseMonth(Act act, int delta) {
		view(act, R.id.fragment_content_choice_date_btn).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.add carries across year ends: a delta of -1 in January gives December of the
		// year before. updateDate takes that zero-based month as it is.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, delta);
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		// The positive button is what delivers the chosen date to the dialog's date-set listener;
		// without it the month would not change.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String monthText(int delta) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, delta);
		// Calendar.MONTH is zero-based, hence the +1. Month index 2 of year Y gives "Y-03", which
		// is the text the month button is compared with.
		return String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private static Act attendanceOf2015001() {
		// Builds the attendance screen directly, with the same extras the tap-and-pick flow
		// produces: fragment 70, source 11 and the student number. This skips MainActivity and the
		// child list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act.class);
		i.putExtra("fragment", 70);
		i.putExtra(FragmentContent.KEY_SOURE, 11);
		i.putExtra(FragmentContent.KEY_STUDENT_NO, "2015001");
		i.putExtra(FragmentContent.KEY_STUDENT_NAME, "王小明");
		return Robolectric.buildActivity(Act.class, i).setup().get();
	}

	@Test
	public void job11_parentPicksChildAndPagesAttendance() throws Exception {
		// The card list's first item leads to Act with fragment 60 and item 11, the child picker
		// for attendance.
		Intent act60 = tapOneCardItem(0);
		assertEquals(60, act60.getIntExtra("fragment", -1));
		assertEquals(11, act60.getIntExtra("item", -1));

		Intent act70 = pickChild(act60, 0);
		assertEquals(70, act70.getIntExtra("fragment", -1));
		assertEquals(11, act70.getIntExtra("source", -1));
		assertEquals("2015001", act70.getStringExtra("studengtNo"));
		assertEquals("王小明", act70.getStringExtra("NAME"));

		// The row counts trace the paging. The screen shows 10 rows on opening, 20 after one load
		// more, and 25 after a second that brings a short last page. An auto refresh then reloads
		// page one only, back to 10.
		Act content = Robolectric.buildActivity(Act.class, act70).setup().get();
		ListView list = view(content, R.id.fragmentContent_lv);
		waitForRows(list, 10);
		TextView title = content.findViewById(R.id.fragmentContent_toolbar_layout).findViewById(R.id.toolbar_title_tv);
		assertEquals("考勤记录", title.getText().toString());
		assertEquals(monthText(0), ((TextView) view(content, R.id.fragment_content_choice_date_btn)).getText().toString());
		// getView with no convertView inflates and binds a fresh row, so the row's title is
		// checked without depending on the ListView's own layout.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王小明", ((TextView) row.findViewById(R.id.oc_item_detail_title_tv)).getText().toString());

		PullToRefreshLayout layout = view(content, R.id.fragment_content_refresh_view);
		dragUp(layout);
		// The loading text shows at once after the drag, before the reply arrives; the success
		// text replaces it only when the next page has been added.
		assertEquals("正在加载...", footerText(layout));
		waitForRows(list, 20);
		assertEquals("加载成功", footerText(layout));
		dragUp(layout);
		waitForRows(list, 25);

		layout.autoRefresh();
		waitForRows(list, 10);
	}

	/** The page counter starts again on a month change: load more then asks for page 2 of the new month. */
	@Test
	public void job11_loadMoreAfterMonthChangeGetsPageTwoOfThatMonth() throws Exception {
		Act content = attendanceOf2015001();
		final ListView list = view(content, R.id.fragmentContent_lv);
		PullToRefreshLayout layout = view(content, R.id.fragment_content_refresh_view);
		waitForRows(list, 10);
		dragUp(layout);
		waitForRows(list, 20);
		List<String> twoPages = ids(list);

		chooseMonth(content, -1); // last month: 8 records
		waitForRows(list, 8);
		assertEquals(monthText(-1), ((TextView) view(content, R.id.fragment_content_choice_date_btn)).getText().toString());

		chooseMonth(content, 0); // this month again, from its first page
		waitForRows(list, 10);
		dragUp(layout);
		// This waits only for growth past the first page. The ids comparison below is what tells
		// page 2 from any later page.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 10;
			}
		});
		assertEquals(twoPages, ids(list)); // page 2 again, not page 3
	}

	@Test
	public void job11_loadMoreOnLastPageAsksNothing() throws Exception {
		Act content = attendanceOf2015001();
		ListView list = view(content, R.id.fragmentContent_lv);
		PullToRefreshLayout layout = view(content, R.id.fragment_content_refresh_view);
		waitForRows(list, 10);
		// Eight records fit in one page, so this month has no second page to ask for.
		chooseMonth(content, -1); // 8 records: one page
		waitForRows(list, 8);

		dragUp(layout);
		// Right after the drag, with no wait, the footer already reads success and the count is
		// still 8.
		assertEquals("加载成功", footerText(layout)); // closed at once: no request is waited for
		assertEquals(8, list.getAdapter().getCount());
	}

	/** Source 51 asks the server nothing: its loading dialog is closed at once, and again after a month change. */
	@Test
	public void job11_sourceThatSendsNoRequestLeavesNoLoadingDialogUp() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act.class);
		i.putExtra("fragment", 70);
		i.putExtra(FragmentContent.KEY_SOURE, 51);
		i.putExtra(FragmentContent.KEY_STUDENT_NO, "2015001");
		Act content = Robolectric.buildActivity(Act.class, i).setup().get();
		// The shadow keeps the latest dialog even after it is dismissed. A LoadingDialog that is
		// no longer showing means it was opened and then closed.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		chooseMonth(content, -1);
		// Runs the main looper's posted work, so any dismissal queued by the month change has
		// happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job11_serverDownKeepsTheShownRecords() throws Exception {
		Act content = attendanceOf2015001();
		ListView list = view(content, R.id.fragmentContent_lv);
		PullToRefreshLayout layout = view(content, R.id.fragment_content_refresh_view);
		waitForRows(list, 10);
		// With the server stopped, the refresh fails. Waiting for the OneCardMode log line means
		// the failure was handled before the count is checked, so the 10 rows are the ones kept.
		server.stop();
		layout.autoRefresh();
		loggedMessage("OneCardMode", "\nnull"); // the failed reply
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void job11_noNetworkShowsToastAndOpensNothing() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the tap show a toast instead of starting Act, so
		// tapOneCardItem returns null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(tapOneCardItem(0));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_hint_no_connected),
				ShadowToast.getTextOfLatestToast());
	}

	/** The page the WebView was given, fetched through the proxy as the WebView would. */
	private String loadedPage(Intent act80) throws Exception {
		Act act = Robolectric.buildActivity(Act.class, act80).setup().get();
		final WebView web = view(act, R.id.fragment_webview_web);
		// The shadow WebView only records the URL it was given, so the test polls for it and then
		// fetches the page itself.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		URL url = new URL(shadowOf(web).getLastLoadedUrl());
		// Every request goes through an HTTP proxy at the local server's port, so whatever host
		// the URL names is answered by the test server.
		HttpURLConnection c = (HttpURLConnection) url.openConnection(
				new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// Decoding as UTF-8 lets the contains checks match the Chinese text in the page.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void job13_balanceAndAreaPagesLoadTheServersPages() throws Exception {
		// The card item at position 6, then the first child, leads to the balance page: fragment
		// 80 and source 51. Here the student number travels under the key studengNo, not
		// studengtNo as on the attendance intent.
		Intent balance = pickChild(tapOneCardItem(6), 0);
		assertEquals(80, balance.getIntExtra("fragment", -1));
		assertEquals(51, balance.getIntExtra("source", -1));
		assertEquals("2015001", balance.getStringExtra("studengNo"));
		String page = loadedPage(balance);
		// Passing the page as the assertion message prints the whole page if the check fails.
		assertTrue(page, page.contains("王小明") && page.contains("86.50"));

		// The item at position 7 opens the area page (fragment 80, source 61) directly, with no
		// child choice.
		Intent area = tapOneCardItem(7);
		assertEquals(80, area.getIntExtra("fragment", -1));
		assertEquals(61, area.getIntExtra("source", -1));
		page = loadedPage(area);
		assertTrue(page, page.contains("越秀区") && page.contains("天河区") && page.contains("海珠区"));
	}
}
