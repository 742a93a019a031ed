/*
 * Calls model classes directly, with no screen, against the SchoolServer and the app's
 * ActiveAndroid database. It covers friends and teachers saved as UseInfo rows, avatar uploads,
 * meal and spending pages, pay bills and offline teacher lookups. Models that notify
 * BusinessResponse listeners are awaited through Replies, which records each reply's URL. Models
 * that only log their reply are read back from the Robolectric log and checked by their Key/Value
 * entries. Every request carries phone and password, so once a test changes the password it must
 * pass the new one.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.GetFriendsMode;
import com.hs.novasoft.model.ModifyPasswordMode;
import com.hs.novasoft.model.OneCardMode;
import com.hs.novasoft.model.StuDinnerMode;
import com.hs.novasoft.model.StuXiaoFeiMode;
import com.hs.novasoft.model.UnionPayBillMode;
import com.hs.novasoft.model.UploadPhotoMode;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 21: model calls no screen makes yet, against the server stand-in and the local database. */
public class ModelJobsTest extends JobTestBase {

	/** Collects the request URLs whose replies reach the model's listeners. */
	private static final class Replies implements BusinessResponse {
		/**
		 * The URLs are appended by the reply callbacks and read by await's polling condition.
		 */
		final List<String> urls = new ArrayList<String>();

		public void OnMessageResponse(String url, String jo, AjaxStatus status) {
			urls.add(url);
		}

		void await(final String action) throws Exception {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					for (String u : urls) {
						// The action must end the URL, so a URL with further parameters after the
						// action never matches.
						if (u.endsWith("action=" + action)) {
							return true;
						}
					}
					return false;
				}
			});
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first JSON reply a model wrote to the log under the tag (these models only log it). */
	private static JSONArray loggedReply(String tag) throws Exception {
		// The first log entry containing "[" is taken, and the JSON is assumed to start at its
		// first bracket.
		String msg = loggedMessage(tag, "[");
		return new JSONArray(msg.substring(msg.indexOf('[')));
	}

	private static String value(JSONArray reply, String key) throws Exception {
		for (int i = 0; i < reply.length(); i++) {
			JSONObject o = reply.getJSONObject(i);
			// optString gives an empty string for entries without "Key", so those entries are
			// skipped. A missing key returns null.
			if (key.equals(o.optString("Key"))) {
				return o.getString("Value");
			}
		}
		return null;
	}

	private static String thisMonth() {
		// Gives six digits, the year followed by a two-digit month, so the queries always target
		// the current month.
		return new SimpleDateFormat("yyyyMM").format(new Date());
	}

	@Test
	public void job21_getFriendsModeListsChildrenAndTheirTeachersIntoTheDatabase() throws Exception {
		GetFriendsMode m = new GetFriendsMode(app());
		Replies r = new Replies();
		m.addResponseListener(r);

		m.getMyStudentList("1001", PARENT, PASSWORD);
		r.await("MyStudent_GetList");
		// Both the state map and the parsed list are filled by the same reply.
		assertEquals("1", m.mStudentsMap.get("State"));
		assertEquals(2, m.mStudents.size());
		assertEquals("2015001", m.mStudents.get(0).getStudentNo());

		m.getTeachersList("1001", PARENT, PASSWORD, "2015001");
		r.await("RongYunFriend_GetList");
		assertEquals(2, m.mTeachers.size());
		// Ordering by mId makes the saved rows' order fixed, whatever order they were inserted in.
		List<UseInfo> saved = new Select().from(UseInfo.class).orderBy("mId ASC").execute();
		assertEquals(2, saved.size());
		assertEquals("张丽", saved.get(0).name); // TeacherId 1
		assertEquals("刘强", saved.get(1).name); // TeacherId 2
		// a chat profile is keyed by the app user id, as the conversation's targetId is
		assertEquals("刘强", new Select().from(UseInfo.class).where("UseId=?", "2002").<UseInfo>executeSingle().name);
	}

	@Test
	public void job21_getFriendsModeListsATeachersParentsIntoTheDatabase() throws Exception {
		GetFriendsMode m = new GetFriendsMode(app());
		Replies r = new Replies();
		m.addResponseListener(r);

		m.getParensListFromTeacher("2002", TEACHER, PASSWORD);
		r.await("RongYunFriend_GetList");
		assertEquals(3, m.mTeachers.size()); // 2015001, 2015002 (class 101), 2014001 (class 201)
		List<UseInfo> saved = new Select().from(UseInfo.class).orderBy("mId ASC").execute();
		assertEquals(2, saved.size()); // parents 1001 (two children) and 1004
		// The parent with two children is saved once, so the parents are stored without
		// duplicates.
		assertEquals(1001L, saved.get(0).id);
		assertEquals(1004L, saved.get(1).id);
		assertEquals("/upload/touxiang_1001.png", saved.get(0).portraitUri); // the parent's own avatar
		assertEquals("/upload/touxiang_1004.png", saved.get(1).portraitUri);
	}

	@Test
	public void job21_getFriendsModeServerDownThrowsNothing() throws Exception {
		// With the server down, each call must log a null reply instead of throwing. Each wait
		// confirms that the failed reply came back.
		server.stop();
		GetFriendsMode m = new GetFriendsMode(app());
		m.getMyStudentList("1001", PARENT, PASSWORD);
		m.getTeachersList("1001", PARENT, PASSWORD, "2015001");
		m.getParensListFromTeacher("2002", TEACHER, PASSWORD);
		loggedMessage("GetFriendsMode", "MyStudent_GetList\nnull"); // the failed replies have come back
		loggedMessage("GetFriendsMode", "RongYunFriend_GetList\nnull");
		loggedMessage("GetFriendsMode", "getParensListFromTeacher==null");
	}

	@Test
	public void job21_getFriendsModeUploadsAnAvatarFile() throws Exception {
		File png = File.createTempFile("avatar", ".png");
		Files.copy(Paths.get("stubs/server/files/touxiang_1004.png"), png.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ModifyPasswordMode pasd = new ModifyPasswordMode(app());
		Replies r = new Replies();
		pasd.addResponseListener(r);
		// The new password contains "&" and "+", which break a form or query string unless they
		// are encoded. Later calls must use it.
		pasd.modityPasd("1001", PARENT, PASSWORD, "12&34+56"); // reserved characters in a URL
		r.await("L_EditUserPassWord");
		GetFriendsMode m = new GetFriendsMode(app());
		// The upload logs its reply, and the avatar path it returns must differ from the seeded
		// one.
		m.uploadHeadIcon("1001", PARENT, "12&34+56", png);
		JSONArray reply = loggedReply("GetFriendsMode");
		assertEquals("1", value(reply, "State"));
		String path = value(reply, "UserTouXiang");
		assertNotEquals("/upload/touxiang_1001.png", path);

		m.addResponseListener(r);
		m.getMyStudentList("1001", PARENT, "12&34+56");
		r.await("MyStudent_GetList");
		// Every child of the parent now carries the new avatar path.
		for (Student s : m.mStudents) {
			assertEquals(path, s.getAppUserTouXiang());
		}
	}

	@Test
	public void job21_uploadPhotoModeSendsABitmapAsTheNewAvatar() throws Exception {
		// A plain 8×8 bitmap makes the round trip easy to check by its width.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		new UploadPhotoMode(app()).uploadHeadIcon("1004", "13800000004", PASSWORD, bitmap);
		JSONArray reply = loggedReply("UploadPhotoMode");
		assertEquals("1", value(reply, "State"));
		String path = value(reply, "UserTouXiang");
		assertNotEquals("/upload/touxiang_1004.png", path);

		// the server serves the new avatar as an image
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection(Proxy.NO_PROXY);
		Bitmap served = BitmapFactory.decodeStream(c.getInputStream());
		assertEquals(8, served.getWidth());
	}

	@Test
	public void job21_stuDinnerModeGetsTheFirstMealPage() throws Exception {
		new StuDinnerMode(app()).getStudentDinnerInfo("", thisMonth(), "2015001", "1001", PARENT, PASSWORD);
		JSONArray reply = loggedReply("StuDinnerMode");
		assertEquals("1", value(reply, "State"));
		// The total covers the whole month, while the page holds only 10 entries.
		assertEquals("25", value(reply, "TotalCount"));
		assertEquals(10, reply.getJSONObject(reply.length() - 1).getJSONArray("date").length());
	}

	@Test
	public void job21_stuXiaoFeiModeGetsTheFirstSpendingPage() throws Exception {
		new StuXiaoFeiMode(app()).getStudentXiaoFeiInfo("", thisMonth(), "2015001", "1001", PARENT, PASSWORD);
		JSONArray reply = loggedReply("StuXiaoFeiMode");
		assertEquals("1", value(reply, "State"));
		assertEquals("12", value(reply, "TotalCount"));
		assertEquals(10, reply.getJSONObject(reply.length() - 1).getJSONArray("date").length());
	}

	@Test
	public void job21_payBillCallbackMarksTheBillCredited() throws Exception {
		signedInParent();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get(); // the models show progress dialogs
		OneCardMode card = new OneCardMode(a);
		UnionPayBillMode bills = new UnionPayBillMode(a);
		Replies r = new Replies();
		card.addResponseListener(r);
		bills.addResponseListener(r);

		// Creates a bill for 20 for the student. The listing then shows it first and unpaid.
		card.getStudentPayFeeTn("2015001", "20");
		r.await("FanTangChongZhi_CreateBill");
		bills.getUnionPayBill();
		r.await("FanTangChongZhi_GetList");
		assertEquals(0, bills.mPayBills.get(0).getStatus()); // the new bill, unpaid

		// The pay callback logs its reply under its own tag, and the bill must then be listed as
		// credited.
		card.getPayBillCallback(bills.mPayBills.get(0).getBillId());
		assertEquals("1", value(loggedReply("getPayBillCallback"), "State"));
		// Clearing the URLs makes the next await wait for the new listing, not the earlier one.
		r.urls.clear();
		bills.getUnionPayBill();
		r.await("FanTangChongZhi_GetList");
		assertEquals("20", bills.mPayBills.get(0).getChongZhiPrice());
		assertEquals(2, bills.mPayBills.get(0).getStatus()); // credited
	}

	@Test
	public void job21_booksModeLooksUpCachedTeachersOffline() throws Exception {
		signedInParent();
		// The parent's address book caches a child's teachers when the child is tapped.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView children = view(main, R.id.fragment_books_student_swipemenulv);
		waitForRows(children, 2);
		children.performItemClick(null, 0, 0);
		final ListView teachers = view(main, R.id.fragment_books_teacher_swipemenulv);
		waitForRows(teachers, 2);

		// No request is sent from here: the lookups read what the address book screen stored and
		// return true when something was found.
		BooksMode books = new BooksMode(app());
		assertTrue(books.getStuTeacherFromStuNo("2015001"));
		assertEquals(2, books.mTeachers.size());
		// This teacher's parents give a single entry, read back with the teacher and the child it
		// belongs to.
		assertTrue(books.teacherGetParents(TEACHER));
		assertEquals(1, books.mTeachers.size());
		Teacher t = books.mTeachers.get(0);
		assertEquals("刘强", t.getTeacherName());
		assertEquals("王小明", t.getStudentName());
		assertFalse(books.getStuTeacherFromStuNo("2014001")); // never opened: nothing cached
	}
}
