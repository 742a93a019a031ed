/*
 * Reports whether the device has an active network that is connected. It returns false when the
 * context, the connectivity service or the active network info is null.
 */
package com.hs.novasoft.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtils {

	/**
	 * 是否有可用的网络连接
	 * @param context
	 * @return 有已连接的活动网络时返回true
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
