/*
 * Covers sign-in on LoginActivity against the test server: a parent and a head teacher reach
 * MainActivity, a wrong password or a stopped server keeps the sign-in screen open, and a
 * malformed phone number is rejected before sending. signIn fills the form, ticks remember and
 * clicks sign-in. The tests then wait, because the reply is asynchronous, and build the next
 * screen from the Intent the activity started.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.hs.novasoft.function.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 1: sign in with phone, password and role; remembered credentials. */
public class SignInTest extends JobTestBase {

	/**
	 * The teacher radio is clicked only for teachers, so parent is the role left as the default.
	 */
	private LoginActivity signIn(String phone, String password, boolean teacher) {
		LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		((EditText) view(a, R.id.login_phone_ed)).setText(phone);
		((EditText) view(a, R.id.login_password_ed)).setText(password);
		if (teacher) {
			view(a, R.id.login_role_teacher_rb).performClick();
		}
		// The remember box is clicked on every sign-in; the parent test relies on it for the phone
		// field being filled in later.
		view(a, R.id.login_remember_cb).performClick();
		view(a, R.id.login_btn).performClick();
		return a;
	}

	@Test
	public void job1_parentSignsInAndSeesChildren() throws Exception {
		final LoginActivity a = signIn(PARENT, PASSWORD, false);
		// LoginActivity finishes itself on success, so finishing marks that the reply was handled
		// and the next screen started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The successful sign-in stored the user id and the remember flag in shared preferences.
		assertEquals("1001", SharedPreferencesUtils.getUserId(a));
		assertTrue(SharedPreferencesUtils.isRemmPasd(a));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		final ListView students = view(main, R.id.fragment_books_student_swipemenulv);
		// A parent's home shows the children list, and the seeded parent has two children.
		waitForRows(students, 2);

		// remembered: the next sign-in screen is filled in
		LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
		assertEquals(PARENT, ((EditText) view(again, R.id.login_phone_ed)).getText().toString());
	}

	@Test
	public void job1_headTeacherSeesGrades() throws Exception {
		final LoginActivity a = signIn(LEADER, PASSWORD, true);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		final MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		final ListView grades = view(main, R.id.schoolgrades_lv);
		// A teacher signed in with LEADER lands on a grades list rather than the children list.
		waitForRows(grades, 2);
	}

	@Test
	public void job1_wrongPasswordShowsServerMessage() throws Exception {
		final LoginActivity a = signIn(PARENT, "wrong", false);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the appearance of a toast is awaited; its text is not checked against
				// anything.
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertTrue(!a.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void job1_serverDownKeepsTheSignInScreen() throws Exception {
		server.stop();
		LoginActivity a = signIn(PARENT, PASSWORD, false);
		loggedMessage("LoginMode", "L_Login"); // the failed reply has come back
		// After the failure the screen stays open and the typed phone is still in place.
		assertTrue(!a.isFinishing());
		assertEquals(PARENT, ((EditText) view(a, R.id.login_phone_ed)).getText().toString());
	}

	@Test
	public void job1_badPhoneSendsNothing() {
		// "12345" fails the phone check before any request, so the toast is there at once without
		// waiting.
		signIn("12345", PASSWORD, false);
		assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.hint_right_phone), ShadowToast.getTextOfLatestToast());
	}
}
