/*
 * Tests the feedback screen, which Act opens for FRAGMENT_OPINION with two tabs: tab 0 holds the
 * form for adding an opinion, and tab 1 lists the user's opinions. Tests fill and submit the form,
 * page the list with upward drags, and open one opinion in OpinionDetailActivity to compare its
 * date and reply with the list row. One test calls OpinionAddMode directly and counts the replies
 * its listener gets. addOnServer posts opinions straight to the local server, so the list has more
 * rows than one page. The two empty shadows registered in @Config take the place of Robolectric's
 * own TabHost shadow.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.customView.PullToRefreshLayout;
import com.hs.novasoft.itemclass.Opinion;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.OpinionAddMode;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/** Job 17: feedback, adding an opinion and listing and opening the user's opinions. */
@Config(shadows = {FeedbackJobsTest.RealTabHost.class, FeedbackJobsTest.RealTabSpec.class})
public class FeedbackJobsTest extends JobTestBase {

	/**
	 * Robolectric's own TabHost shadow keeps its tabs apart and finds the TabWidget only through
	 * the activity, so FragmentOpinion, which reads it before its view is attached, would get
	 * null. These shadows implement nothing: TabHost and its TabSpec run as on a device.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Signs in before building Act, so every test that calls this acts as the parent. After setup
	// the form tab is the current one.
	private static Act feedback() {
		signedInParent();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Act.class);
		i.putExtra(Act.KEY_FRAGMENT, Act.FRAGMENT_OPINION);
		return Robolectric.buildActivity(Act.class, i).setup().get();
	}

	private static void showTab(Act a, int tab) {
		((FragmentTabHost) view(a, android.R.id.tabhost)).setCurrentTab(tab);
		// Idling runs the fragment transaction that the tab change queued, so the list fragment's
		// views exist afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView opinions(Act a, final int rows) throws Exception {
		final ListView list = view(a, R.id.fragment_opinion_lv);
		waitForRows(list, rows);
		return list;
	}

	// Inflates a fresh row through the adapter, so text can be read for rows that are not laid out
	// on screen.
	private static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void pullUp(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last pull has settled
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The list's parent must be the PullToRefreshLayout; otherwise this cast throws.
		PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();
		// The drag goes down at y 400, then ten MOVE steps of 30 px each (i = 10 reaches 400 - 300
		// = 100), and ends with UP at that same y 100.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 400 - 30 * i, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** Adds an opinion straight on the server stand-in as the parent. */
	private void addOnServer(String title) throws Exception {
		// Connects directly, without a proxy, to the add action on the local server. The request
		// body is form-encoded, and only the title is URL-encoded.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/app/apppost.aspx/App/AppPost.aspx?action=AppOpinion_Add").openConnection(Proxy.NO_PROXY);
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("UserMobile=" + PARENT + "&UserPassWord=" + PASSWORD + "&OpinionTitle=" + URLEncoder.encode(title, "UTF-8")
				+ "&OpinionContent=x").getBytes(StandardCharsets.UTF_8));
		out.close();
		// Reading the full reply waits until the server has handled the add, so the opinion exists
		// before the next call or before the screen is built.
		c.getInputStream().readAllBytes();
	}

	@Test
	public void job17_tabsShowTheBlueSelector() {
		TabWidget tabs = ((FragmentTabHost) view(feedback(), android.R.id.tabhost)).getTabWidget();
		// Two tabs are expected, and each tab view's background must be created from the
		// blue_selector resource.
		assertEquals(2, tabs.getTabCount());
		for (int j = 0; j < tabs.getTabCount(); j++) {
			assertEquals(R.drawable.blue_selector, shadowOf(tabs.getChildTabViewAt(j).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void job17_addOpinionThenSeeItInTheList() throws Exception {
		Act a = feedback();
		assertEquals(a.getString(R.string.opinion), ((TextView) view(a, R.id.toolbar_title_tv)).getText().toString());
		((EditText) view(a, R.id.fragment_opinion_add_title_ed)).setText("作业太多");
		((EditText) view(a, R.id.fragment_opinion_add_content_ed)).setText("希望减少周末作业。");
		view(a, R.id.fragment_opinion_add_commit_btn).performClick();

		// Submission is asynchronous, so the test polls until an alert dialog is showing with the
		// success message.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && "意见提交成功,是否继续提交新的意见？".equals(shadowOf(d).getMessage().toString());
			}
		});
		// The negative button answers no to adding another opinion; the check below expects it to
		// switch to the list tab (index 1).
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((FragmentTabHost) view(a, android.R.id.tabhost)).getCurrentTab());

		// With nothing added the list shows 2 rows (see the empty-field tests), so 3 means the new
		// opinion was stored. Position 0 holds it, so the newest is listed first.
		ListView list = opinions(a, 3);
		assertEquals("作业太多", rowText(list, 0, R.id.opinionList_item_title_tv));
		assertEquals("未处理", rowText(list, 0, R.id.opinionList_item_dealstate_tv));
	}

	@Test
	public void job17_listPagesAndOpensOneWithTheServersDate() throws Exception {
		// Ten opinions added here plus the 2 already there make 12. The first page shows 10, one
		// pull brings the remaining 2, and a second pull must fetch nothing. The sleep and idle
		// give any stray request time to land before the count is checked.
		for (int i = 0; i < 10; i++) {
			addOnServer("意见" + i);
		}
		Act a = feedback();
		showTab(a, 1);
		ListView list = opinions(a, 10);
		pullUp(list);
		opinions(a, 12);
		pullUp(list); // the last page: nothing more is fetched
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getAdapter().getCount());

		// Row 11 is the last, and so the oldest, in this newest-first list.
		int pos = 11; // the oldest: 食堂菜品, added 2025-02-12 20:00:00 (server seconds)
		assertEquals("食堂菜品", rowText(list, pos, R.id.opinionList_item_title_tv));
		String rowDate = rowText(list, pos, R.id.opinionList_item_date_tv);
		assertEquals("2025-02-12 20:00:00", rowDate);
		// A seconds value read as milliseconds would format near the epoch start; this check
		// catches that case.
		assertFalse(rowDate.startsWith("1970"));

		// The click hands over the whole opinion list plus the clicked index, which the next
		// checks read back from the intent.
		list.performItemClick(null, pos, pos);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OpinionDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(pos, next.getIntExtra(OpinionDetailActivity.KEY_INDEXT, -1));
		assertEquals("食堂菜品", ((Opinion) next.getParcelableArrayListExtra(OpinionDetailActivity.KEY_OPINIONLIST).get(pos)).getOpinionTitle());

		OpinionDetailActivity d = Robolectric.buildActivity(OpinionDetailActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = view(d, R.id.fragment_opinion_detaitl_vp);
		assertEquals(pos, pager.getCurrentItem());
		// ViewPager keeps only the current page and its neighbours as children, so the page is
		// found by title rather than by getChildAt(pos). If no child matches, page stays null and
		// the next line throws.
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.opinion_detail_title);
			if ("食堂菜品".equals(title.getText().toString())) {
				page = pager.getChildAt(i);
			}
		}
		assertEquals(rowDate, ((TextView) page.findViewById(R.id.opinion_detail_date_tv)).getText().toString());
		assertEquals("已与食堂沟通，下周起增加蔬菜品种。", ((TextView) page.findViewById(R.id.opinion_detail_feedbackcontent_tv)).getText().toString());
	}

	@Test
	public void job17_submitReplyReachesTheListenerOnce() throws Exception {
		signedInParent();
		OpinionAddMode m = new OpinionAddMode(RuntimeEnvironment.getApplication());
		// A one-element array lets the anonymous listener count the replies, because a captured
		// local must be effectively final.
		final int[] replies = {0};
		m.addResponseListener(new BusinessResponse() {
			public void OnMessageResponse(String url, String jo, AjaxStatus status) {
				replies[0]++;
			}
		});
		m.commitOpinion("作业太多", "希望减少周末作业。");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return replies[0] > 0;
			}
		});
		assertEquals(1, replies[0]); // one reply of two entries, State and Message
	}

	@Test
	public void job17_serverDownKeepsTheListedOpinions() throws Exception {
		Act a = feedback();
		showTab(a, 1);
		ListView list = opinions(a, 2);
		// With the server stopped, the refresh fails. The logged line shows the failure was
		// handled before the count is checked, so the 2 listed opinions stay.
		server.stop();
		((PullToRefreshLayout) list.getParent()).autoRefresh();
		loggedMessage("OpinionListMode", "====null");
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void job17_emptyTitleIsRefused() throws Exception {
		Act a = feedback();
		((EditText) view(a, R.id.fragment_opinion_add_content_ed)).setText("内容");
		view(a, R.id.fragment_opinion_add_commit_btn).performClick();
		// Only a toast answers an empty title. The list tab still showing 2 rows shows nothing was
		// sent.
		assertEquals(a.getString(R.string.hint_title_cannot_null), ShadowToast.getTextOfLatestToast());
		showTab(a, 1);
		opinions(a, 2);
	}

	@Test
	public void job17_emptyContentIsRefused() throws Exception {
		Act a = feedback();
		((EditText) view(a, R.id.fragment_opinion_add_title_ed)).setText("标题");
		view(a, R.id.fragment_opinion_add_commit_btn).performClick();
		// As with the empty title, the toast plus the unchanged 2-row list show the form was
		// refused before any request.
		assertEquals(a.getString(R.string.hint_content_cannot_null), ShadowToast.getTextOfLatestToast());
		showTab(a, 1);
		opinions(a, 2);
	}
}
