// Stand-in for the UnionPay payment SDK's PayActivity (billing stand-in, not the real library):
// answers at once, unpaid by default: result Intent extra "pay_result" = "cancel", then finishes.
// Only a test's own call may choose another answer, for the next payment only.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	public static final String CANCEL = "cancel";

	private static String nextResult = CANCEL;

	/** Sets the answer ("success", "fail" or "cancel") of the next payment only. */
	public static synchronized void setNextResult(String result) {
		nextResult = result == null ? CANCEL : result;
	}

	private static synchronized String takeNextResult() {
		String result = nextResult;
		nextResult = CANCEL;
		return result;
	}

	/**
	 * Finishes at once with no payment screen, unlike the SDK's PayActivity, where the user
	 * actually pays.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result = takeNextResult();
		setResult("success".equalsIgnoreCase(result) ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtra("pay_result", result));
		finish();
	}
}
