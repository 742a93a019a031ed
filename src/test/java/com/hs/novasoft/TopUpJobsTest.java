/*
 * Drives the canteen top-up screen, ChinaUnionpayActivity, and its bill list: choosing a child,
 * picking or typing an amount, handing off to the payment activity, and reading back the bills the
 * server recorded. openTopUp reaches the screen from MainActivity's one-card tab, waitForPayment
 * catches the payment Intent started for result, and openBills follows the toolbar's bill button
 * into Act screen 120. Every test runs as the parent signed in by the @Before method and waits for
 * asynchronous replies before asserting.
 */
package com.hs.novasoft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.hs.novasoft.itemclass.UnionPayBill;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: canteen top-up through the billing stand-in, and the bill list (Act 120). */
public class TopUpJobsTest extends JobTestBase {

	@Before
	public void signIn() {
		signedInParent();
	}

	/** The top-up screen as the one-card list's item 42 opens it, once the first child is shown. */
	private static ChinaUnionpayActivity openTopUp() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Runs the tab switch now, so the one-card fragment's list exists before it is looked up.
		main.getSupportFragmentManager().executePendingTransactions();
		ListView items = view(main, R.id.fragment_onecard_listview);
		// Clicking position 4 (id 4) of the one-card list opens the top-up screen.
		items.performItemClick(null, 4, 4);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ChinaUnionpayActivity.class.getName(), next.getComponent().getClassName());
		shadowOf(main).getNextStartedActivityForResult(); // Robolectric lists every start twice
		ChinaUnionpayActivity a = Robolectric.buildActivity(ChinaUnionpayActivity.class, next).setup().get();
		final TextView stuNo = view(a, R.id.hs_unionPay_stuNo_tv);
		// The student number is empty until the children arrive; 2015001 is the first child's
		// number.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2015001".equals(stuNo.getText().toString());
			}
		});
		return a;
	}

	/** Waits for the payment stand-in to be started for result, and returns that intent. */
	private static ShadowActivity.IntentForResult waitForPayment(final ChinaUnionpayActivity a) throws Exception {
		// A one-element array lets the anonymous Callable hand the found entry back out.
		final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each getNextStartedActivityForResult call removes the entry it returns, so it
				// must be kept on the poll that finds it.
				started[0] = shadowOf(a).getNextStartedActivityForResult();
				return started[0] != null;
			}
		});
		// The same start is also queued as a plain started activity; taking it here keeps later
		// getNextStartedActivity checks from seeing it.
		assertEquals(started[0].intent, shadowOf(a).getNextStartedActivity());
		return started[0];
	}

	/** The "other amount" dialog, opened by the other-amount radio and the pay button. */
	private static AlertDialog openOtherAmount(ChinaUnionpayActivity a) {
		view(a, R.id.hs_pay_radio_other).performClick();
		view(a, R.id.hs_unionPay_currentpay_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("充值金额", shadowOf(d).getTitle().toString());
		return d;
	}

	/** Types the digits one key at a time, as the keyboard does. */
	private static void type(EditText ed, String digits) {
		// Appending one character at a time runs the field's text handling once per keystroke,
		// which the clamp and zero tests depend on.
		for (char c : digits.toCharArray()) {
			ed.append(String.valueOf(c));
		}
	}

	/** The bill list (Act 120) from the top-up screen's bill button, once it shows the bills. */
	private static XListView openBills(ChinaUnionpayActivity a, final int bills) throws Exception {
		// The bill button lives in the toolbar include, so it is found through the toolbar's own
		// id.
		TextView billBtn = a.findViewById(R.id.hs_unionPay_toobarL).findViewById(R.id.toolbar_right_btn);
		billBtn.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(120, next.getIntExtra(Act.KEY_FRAGMENT, -1));
		Act act = Robolectric.buildActivity(Act.class, next).setup().get();
		final XListView list = view(act, R.id.unionpay_monthly_bill_date_lv);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter also counts a header and a footer row, so 2 is subtracted: one bill
				// shows as a count of 3.
				return list.getAdapter() != null && list.getAdapter().getCount() - 2 == bills; // header + footer
			}
		});
		return list;
	}

	@Test
	public void job12_topUpCreatesBillAndUnpaidAnswerKeepsItUnpaid() throws Exception {
		final ChinaUnionpayActivity a = openTopUp();

		// Picking item 1 of the chooser switches to the second child, and the student number field
		// follows.
		view(a, R.id.hs_unionPay_selector_stu_img).performClick();
		AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请选择学生", shadowOf(pick).getTitle().toString());
		shadowOf(pick).clickOnItem(1);
		assertEquals("你选中了学生：王小红", ShadowToast.getTextOfLatestToast());
		assertEquals("2014001", ((TextView) view(a, R.id.hs_unionPay_stuNo_tv)).getText().toString());

		// With the 100 radio, pay makes the server create a bill and return its transaction number
		// before the payment activity starts.
		view(a, R.id.hs_pay_radio100).performClick();
		view(a, R.id.hs_unionPay_currentpay_btn).performClick();
		ShadowActivity.IntentForResult pay = waitForPayment(a);
		assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(UPPayAssistEx.REQUEST_CODE, pay.requestCode);
		assertEquals("00", pay.intent.getStringExtra("mode"));
		assertFalse(pay.intent.getStringExtra("tn").isEmpty()); // the bill's transaction number from the server

		// The billing stand-in answers unpaid; its answer goes back to the top-up screen.
		PayActivity stand = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
		assertTrue(stand.isFinishing());
		Intent answer = shadowOf(stand).getResultIntent();
		assertEquals("cancel", answer.getStringExtra("pay_result"));
		shadowOf(a).receiveResult(pay.intent, shadowOf(stand).getResultCode(), answer);
		// An unpaid answer opens no bill list, and the radios go back to hs_pay_radio050.
		assertNull(shadowOf(a).getNextStartedActivity()); // no bill list on an unpaid answer
		assertTrue(((RadioButton) view(a, R.id.hs_pay_radio050)).isChecked());
		assertFalse(((RadioButton) view(a, R.id.hs_pay_radio100)).isChecked());

		// Two bills: the one already on the server and the one just created, though it was not
		// paid.
		XListView bills = openBills(a, 2);
		// Position 0 is the header row, so the newest bill is at 1.
		UnionPayBill bill = (UnionPayBill) bills.getAdapter().getItem(1); // newest, below the header
		assertEquals("2014001", bill.getStudentNo());
		assertEquals("王小红", bill.getStudentName());
		assertEquals("100", bill.getChongZhiPrice());
		TextView state = bills.getAdapter().getView(1, null, bills).findViewById(R.id.bill_item_state_tv);
		assertEquals("未支付", state.getText().toString());
	}

	@Test
	public void job12_billListWhileServerIsDownShowsNoBill() throws Exception {
		ChinaUnionpayActivity a = openTopUp();
		// Stopped only after the top-up screen loaded, so just the bill-list request fails.
		server.stop();
		a.findViewById(R.id.hs_unionPay_toobarL).findViewById(R.id.toolbar_right_btn).performClick();
		Act act = Robolectric.buildActivity(Act.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// The latest dialog closing marks that the failed reply has been handled.
		waitForClosed(ShadowDialog.getLatestDialog());
		assertFalse(act.isFinishing());
		// Failure leaves the screen open with no adapter set.
		assertNull(((XListView) view(act, R.id.unionpay_monthly_bill_date_lv)).getAdapter());
	}

	@Test
	public void job12_typedAmountAbove5000IsClampedTo5000() throws Exception {
		ChinaUnionpayActivity a = openTopUp();
		AlertDialog other = openOtherAmount(a);
		EditText amount = other.findViewById(R.id.hs_pay_other_count_ed);
		// Typing 6, 60, 600, then 6000 crosses the limit on the last key, and the field is cut
		// back to 5000.
		type(amount, "6000");
		assertEquals("5000", amount.getText().toString());
		amount.getText().replace(0, amount.length(), "6000"); // pasted over the whole field
		assertEquals("5000", amount.getText().toString());
		// Confirming with the clamped amount starts payment, and the new bill records 5000.
		other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PayActivity.class.getName(), waitForPayment(a).intent.getComponent().getClassName());

		XListView bills = openBills(a, 2);
		assertEquals("5000", ((UnionPayBill) bills.getAdapter().getItem(1)).getChongZhiPrice());
	}

	@Test
	public void job12_typedZeroIsClearedAndNothingIsBilled() throws Exception {
		ChinaUnionpayActivity a = openTopUp();
		AlertDialog other = openOtherAmount(a);
		EditText amount = other.findViewById(R.id.hs_pay_other_count_ed);
		// A lone leading 0 is removed as it is typed, so the field stays empty.
		type(amount, "0");
		assertEquals("", amount.getText().toString());
		other.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the confirm handler, which refuses an amount below 1 with a toast and starts no
		// payment.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("充值金额不低于1元", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		openBills(a, 1); // only the seeded bill
	}
}
