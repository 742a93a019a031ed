// Stand-in for the JPush push service's JPushInterface (not the real library): the statistics
// hooks do nothing here; the extra keys name the push fields in an Intent's extras.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private JPushInterface() {
	}

	/** Push statistics hook; there is no push service here. */
	public static void onResume(Context context) {
	}

	/** Push statistics hook; there is no push service here. */
	public static void onPause(Context context) {
	}
}
