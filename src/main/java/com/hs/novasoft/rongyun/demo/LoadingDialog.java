/*
 * A spinning, indeterminate progress dialog that is not dismissed by touching outside it. setText
 * takes a string resource id as its message.
 */
package com.hs.novasoft.rongyun.demo;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setIndeterminate(true);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * 设置提示文字
	 * @param resId 字符串资源id
	 */
	public void setText(int resId) {
		setMessage(getContext().getString(resId));
	}
}
