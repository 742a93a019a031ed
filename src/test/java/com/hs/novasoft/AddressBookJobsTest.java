/*
 * Walks the address book screens of MainActivity for three signed-in roles, a parent, a subject
 * teacher and a head teacher, and checks the person card. Tests wait for list rows, read them
 * through the adapter's getView and click items to move down a level. They check back navigation,
 * cached database rows, avatars in reused rows, group-notice intents, and retry after a failed or
 * empty reply. A group notice is checked through the intent it starts: Act on
 * FRAGMENT_SENDGROUPMSG, with a tag for the kind of pick and the picked values joined by
 * underscores.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;
import com.hs.novasoft.model.BooksMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

/** Jobs 5-8: the address books of a parent, a subject teacher and a head teacher; the person card. */
public class AddressBookJobsTest extends JobTestBase {

	/** The row as the list draws it. */
	private static View row(ListView lv, int position) {
		// A null convertView makes the adapter build a fresh row each time, so reads never depend
		// on what the ListView has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String rowText(ListView lv, int position, int id) {
		return ((TextView) row(lv, position).findViewById(id)).getText().toString();
	}

	private static Button rightButton(MainActivity main) {
		// The right toolbar button toggles group-pick mode, reading 群发 before a click and 取消 after
		// it.
		return (Button) view(main, R.id.main_toolbar_layout).findViewById(R.id.toolbar_right_btn);
	}

	private static void assertGroupNotice(MainActivity main, int tag, String value) {
		// Reads the next started intent, so each call uses up one started activity.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Act.class.getName(), next.getComponent().getClassName());
		assertEquals(Act.FRAGMENT_SENDGROUPMSG, next.getIntExtra(Act.KEY_FRAGMENT, -1));
		assertEquals(tag, next.getIntExtra("tag", -1));
		assertEquals(value, next.getStringExtra("value"));
	}

	/** The row's avatar once it has come from the server (no longer the default icon). */
	private static Bitmap avatar(View row) throws Exception {
		// A BitmapDrawable made from a resource id still counts as the placeholder, so
		// getCreatedFromResId tells it apart from a loaded image.
		final ImageView img = (ImageView) row.findViewById(R.id.books_stu_headicon_img);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return img.getDrawable() instanceof BitmapDrawable
						&& shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.default_head_icon;
			}
		});
		return ((BitmapDrawable) img.getDrawable()).getBitmap();
	}

	/** Row 1 drawn into row 0's view, as a scrolled list reuses it, shows row 1's own avatar. */
	private static void assertReusedRowShowsItsOwnAvatar(ListView lv) throws Exception {
		ListAdapter a = lv.getAdapter();
		View first = a.getView(0, null, lv);
		Bitmap firstAvatar = avatar(first);
		Bitmap secondAvatar = avatar(a.getView(1, null, lv));
		// Distinct instances show that the two rows carry different avatars.
		assertNotSame(firstAvatar, secondAvatar);
		// Row 0's view is handed back as convertView for position 1 and must end up with row 1's
		// avatar. assertSame needs the very same bitmap, so a stale image left from row 0 fails.
		assertSame(secondAvatar, avatar(a.getView(1, first, lv)));
	}

	@Test
	public void job5_parentSeesChildThenCachedTeachersThenPersonCard() throws Exception {
		signedInParent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView children = view(main, R.id.fragment_books_student_swipemenulv);
		ListView teachers = view(main, R.id.fragment_books_teacher_swipemenulv);
		// The signed-in parent has two children; each row also shows the child's grade and class.
		waitForRows(children, 2);
		assertEquals("王小明", rowText(children, 0, R.id.books_stu_name_tv));
		assertEquals("一年级1班", rowText(children, 0, R.id.books_stu_gradeAndclass_tv));
		assertEquals("王小红", rowText(children, 1, R.id.books_stu_name_tv));

		// Picking a child hides the children list and loads that child's teachers into the second
		// list.
		shadowOf(children).performItemClick(0);
		waitForRows(teachers, 2);
		assertEquals(View.GONE, children.getVisibility());
		assertEquals("张丽", rowText(teachers, 0, R.id.books_stu_name_tv));
		assertEquals("刘强", rowText(teachers, 1, R.id.books_stu_name_tv));

		// cached: the teachers under the child's number, their chat profiles, and the offline look-up
		List<Teacher> cached = new Select().from(Teacher.class).where("StudentNo=?", "2015001").orderBy("TeacherId ASC").execute();
		assertEquals(2, cached.size());
		assertEquals("张丽", cached.get(0).getTeacherName());
		assertEquals("13800000003", cached.get(1).getTeacherAppUserMobile());
		assertTrue(new Select().from(UseInfo.class).where("UseId=? AND Name=?", "2001", "张丽").exists());
		assertTrue(new Select().from(UseInfo.class).where("UseId=? AND Name=?", "2002", "刘强").exists());
		BooksMode offline = new BooksMode(main);
		assertTrue(offline.getStuTeacherFromStuNo("2015001"));
		assertEquals(2, offline.mTeachers.size());

		shadowOf(teachers).performItemClick(0);
		// Tapping a teacher opens PersonInfoActivity with the user id, the name as title and the
		// phone number as extras.
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(PersonInfoActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("2001", card.getStringExtra(PersonInfoActivity.KEY_USEID));
		assertEquals("张丽", card.getStringExtra(PersonInfoActivity.KEY_TITLE));
		assertEquals("13800000002", card.getStringExtra(PersonInfoActivity.KEY_TEL));

		// the arrow goes back to the children
		view(main, R.id.main_toolbar_layout).findViewById(R.id.toolbar_back_img).performClick();
		assertEquals(View.VISIBLE, children.getVisibility());
		assertEquals(View.GONE, teachers.getVisibility());
	}

	@Test
	public void job6_subjectTeacherPicksAllParentsOfAClassForAGroupNotice() throws Exception {
		signedIn(TEACHER, 2, "2002", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView classes = view(main, R.id.books_teacher_class_lv);
		ListView parents = view(main, R.id.books_teacher_stu_lv);
		waitForRows(classes, 2);
		assertEquals("1班", rowText(classes, 0, R.id.books_grade_or_class_tv));

		// Picking a class loads its parents; each row shows the child's name with 的家长 appended and
		// the class as grade:class.
		shadowOf(classes).performItemClick(0);
		waitForRows(parents, 2);
		assertEquals("王小明的家长", rowText(parents, 0, R.id.books_stu_name_tv));
		assertEquals("一年级:1班", rowText(parents, 0, R.id.books_stu_gradeAndclass_tv));
		assertEquals("赵小刚的家长", rowText(parents, 1, R.id.books_stu_name_tv));

		Button groupBtn = rightButton(main);
		assertEquals("群发", groupBtn.getText().toString());
		// Entering group-pick mode shows the choice bar and an unchecked checkbox on every row.
		groupBtn.performClick();
		assertEquals("取消", groupBtn.getText().toString());
		assertEquals(View.VISIBLE, view(main, R.id.fragmentteacher_choice_layout).getVisibility());
		CheckBox rowBox = (CheckBox) row(parents, 0).findViewById(R.id.books_stu_checkbox);
		assertEquals(View.VISIBLE, rowBox.getVisibility());
		assertTrue(!rowBox.isChecked());

		// The select-all box checks every parent row, and rows drawn afterwards show the checked
		// state.
		view(main, R.id.fragmentteacher_choice_all_cb).performClick();
		assertTrue(((CheckBox) row(parents, 0).findViewById(R.id.books_stu_checkbox)).isChecked());
		assertTrue(((CheckBox) row(parents, 1).findViewById(R.id.books_stu_checkbox)).isChecked());

		view(main, R.id.fragmentteacher_sendmsg_tv).performClick();
		// Tag 130 marks a pick of parents; the picked student numbers 2015001 and 2015002 are
		// joined as 2015001_2015002.
		assertGroupNotice(main, 130, "2015001_2015002");
	}

	@Test
	public void job5_reusedTeacherRowShowsItsOwnAvatar() throws Exception {
		signedInParent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView children = view(main, R.id.fragment_books_student_swipemenulv);
		ListView teachers = view(main, R.id.fragment_books_teacher_swipemenulv);
		waitForRows(children, 2);
		shadowOf(children).performItemClick(0);
		waitForRows(teachers, 2);
		// The same reuse check, here for teacher rows in the parent's view.
		assertReusedRowShowsItsOwnAvatar(teachers);
	}

	@Test
	public void job6_reusedParentRowShowsItsOwnAvatar() throws Exception {
		signedIn(TEACHER, 2, "2002", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView classes = view(main, R.id.books_teacher_class_lv);
		ListView parents = view(main, R.id.books_teacher_stu_lv);
		waitForRows(classes, 2);
		shadowOf(classes).performItemClick(0);
		waitForRows(parents, 2);
		assertReusedRowShowsItsOwnAvatar(parents);
	}

	@Test
	public void job6_refusedParentsReplyKeepsTheClassList() throws Exception {
		signedIn(TEACHER, 2, "2002", "2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView classes = view(main, R.id.books_teacher_class_lv);
		ListView parents = view(main, R.id.books_teacher_stu_lv);
		waitForRows(classes, 2);
		// the server no longer takes the stored password: the class's parents are refused
		SharedPreferencesUtils.saveLoginInfo(main, TEACHER, "changed", true, 2);
		shadowOf(classes).performItemClick(0);
		// The model logs the refusal. The screen must stay on the class list and never show the
		// parents list.
		loggedMessage("BooksMode", "用户验证失败");
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(View.GONE, parents.getVisibility());
	}

	@Test
	public void job7_headTeacherGoesThroughGradesClassesParentsAndPicksClasses() throws Exception {
		signedIn(LEADER, 2, "2001", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grades = view(main, R.id.schoolgrades_lv);
		ListView classes = view(main, R.id.schoolclasses_lv);
		ListView parents = view(main, R.id.schoolclassstudents_lv);
		// A head teacher starts one level higher, at the grades; picking a grade and then a class
		// reaches its parents.
		waitForRows(grades, 2);
		assertEquals("一年级", rowText(grades, 0, R.id.books_grade_or_class_tv));
		assertEquals("二年级", rowText(grades, 1, R.id.books_grade_or_class_tv));

		shadowOf(grades).performItemClick(0);
		waitForRows(classes, 2);
		assertEquals("1班", rowText(classes, 0, R.id.books_grade_or_class_tv));
		assertEquals("2班", rowText(classes, 1, R.id.books_grade_or_class_tv));

		shadowOf(classes).performItemClick(0);
		waitForRows(parents, 2);
		assertEquals("王小明的家长", rowText(parents, 0, R.id.books_stu_name_tv));
		assertEquals("赵小刚的家长", rowText(parents, 1, R.id.books_stu_name_tv));

		// the back key goes up to the classes
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, classes.getVisibility());
		assertEquals(View.GONE, parents.getVisibility());

		// Group-pick mode on the class list puts a checkbox on each class row.
		rightButton(main).performClick();
		assertEquals(View.VISIBLE, row(classes, 0).findViewById(R.id.books_grade_or_class_checkbox).getVisibility());
		view(main, R.id.fragmentleader_choice_all_cb).performClick();
		assertTrue(((CheckBox) row(classes, 1).findViewById(R.id.books_grade_or_class_checkbox)).isChecked());
		view(main, R.id.fragmentleader_sendmsg_tv).performClick();
		// Tag 90 marks a pick of classes, sent as their ids 101 and 102 joined: 101_102.
		assertGroupNotice(main, 90, "101_102");
	}

	@Test
	public void job7_emptyViewRetriesTheGradesWhenTheServerIsBack() throws Exception {
		// The port is kept, so the restarted server answers at the address the app already uses.
		int port = server.port();
		server.stop();
		signedIn(LEADER, 2, "2001", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView grades = view(main, R.id.schoolgrades_lv);
		View empty = view(main, R.id.fragmentleader_empty);
		// the first request is refused: nothing to show but the retry view
		long until = System.currentTimeMillis() + 1000;
		// For one second, the main looper is idled in 50 ms steps with 20 ms sleeps between them.
		// This gives the refused request's result time to come back and its callback time to run.
		while (System.currentTimeMillis() < until) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// A refused first request leaves the grade list with no adapter at all.
		assertNull(grades.getAdapter());
		assertEquals(View.VISIBLE, empty.getVisibility());

		server = SchoolServer.start(port);
		empty.performClick();
		// The retry shows a loading dialog, and it must be dismissed once the grades are in.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitForRows(grades, 2);
		assertEquals(View.GONE, empty.getVisibility());
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void job7_gradesThatCameAfterAnEmptyReplyArePickedForAGroupNotice() throws Exception {
		int port = server.port();
		server.stop();
		// the school has no grades yet
		Path noGrades = Files.createTempFile("seed", ".json");
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
		// The replace must match the Levels text in seed.json exactly, spacing included. Otherwise
		// the seed keeps its grades and the test does not start from an empty reply.
		Files.write(noGrades, seed.replace("\"Levels\": [\"一年级\", \"二年级\"]", "\"Levels\": []").getBytes(StandardCharsets.UTF_8));
		// schoolserver.seed is read when the server starts and is cleared in finally, so later
		// starts use the default seed.
		System.setProperty("schoolserver.seed", noGrades.toString());
		try {
			server = SchoolServer.start(port);
		} finally {
			System.clearProperty("schoolserver.seed");
		}
		signedIn(LEADER, 2, "2001", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView grades = view(main, R.id.schoolgrades_lv);
		View empty = view(main, R.id.fragmentleader_empty);
		// An empty reply, unlike a refused one, still sets an adapter, and the empty view shows
		// beside it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grades.getAdapter() != null;
			}
		});
		assertEquals(View.VISIBLE, empty.getVisibility());

		// the grades are in now: the retry fills the same list
		server.stop();
		server = SchoolServer.start(port);
		empty.performClick();
		waitForRows(grades, 2);
		assertEquals("二年级", rowText(grades, 1, R.id.books_grade_or_class_tv));
		rightButton(main).performClick();
		view(main, R.id.fragmentleader_choice_all_cb).performClick();
		view(main, R.id.fragmentleader_sendmsg_tv).performClick();
		// Tag 80 marks a pick of grades, sent by name: 一年级_二年级.
		assertGroupNotice(main, 80, "一年级_二年级");
	}

	@Test
	public void job8_personCardStartsChatAndCall() {
		// The card is built straight from its three extras, the same ones the teacher list sends.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PersonInfoActivity.class)
				.putExtra(PersonInfoActivity.KEY_USEID, "2001")
				.putExtra(PersonInfoActivity.KEY_TITLE, "张丽")
				.putExtra(PersonInfoActivity.KEY_TEL, "13800000002");
		PersonInfoActivity card = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		assertEquals("张丽", ((TextView) view(card, R.id.act_person_name_tv)).getText().toString());
		assertEquals("13800000002", ((TextView) view(card, R.id.act_person_phone_tv)).getText().toString());

		view(card, R.id.act_person_conversation_btn).performClick();
		// The chat button sends ACTION_VIEW on a rong-scheme URI, with this package as authority,
		// a private conversation path, and the user id and name as query parameters.
		Intent chat = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, chat.getAction());
		Uri uri = chat.getData();
		assertEquals("rong", uri.getScheme());
		assertEquals("com.hs.novasoft", uri.getAuthority());
		assertEquals("/conversation/private", uri.getPath());
		assertEquals("2001", uri.getQueryParameter("targetId"));
		assertEquals("张丽", uri.getQueryParameter("title"));

		// the visible call button is 拨打电话; the plain 电话 button is hidden
		assertEquals(View.GONE, view(card, R.id.act_person_tel_btn).getVisibility());
		Button call = view(card, R.id.act_person_video_btn);
		assertEquals("拨打电话", call.getText().toString());
		call.performClick();
		// The call goes out as ACTION_CALL on a tel: URI of the card's number, which dials
		// directly rather than opening the dialer.
		Intent dial = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:13800000002"), dial.getData());
	}
}
