/*
 * Builds an indeterminate spinner dialog with the given message; a touch outside the dialog does
 * not dismiss it.
 */
package com.hs.novasoft.customView;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 网络请求时显示的等待对话框，交给AQuery.progress(Dialog)自动显示和关闭
 */
public class CustomProgressDialog extends ProgressDialog {

	/**
	 * @param context 需为Activity
	 * @param message 提示文字
	 */
	public CustomProgressDialog(Context context, String message) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
		setMessage(message);
	}
}
