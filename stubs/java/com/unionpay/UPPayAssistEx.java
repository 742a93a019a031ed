// Stand-in for the UnionPay payment SDK's UPPayAssistEx (billing stand-in, not the real library):
// starts the given pay activity for result (request code 10) with the bill's transaction number.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public final class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	private UPPayAssistEx() {
	}

	/**
	 * Starts payActivity for result from activity. spId and sysProvider are not used here; tn is
	 * the transaction number and mode the server mode ("00" production, "01" test).
	 */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
