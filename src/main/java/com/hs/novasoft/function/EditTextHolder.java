/*
 * Shows a clear button beside an input only while the input holds text, empties the input when the
 * button is tapped, and tells an optional listener each time the input switches between empty and
 * non-empty. The constructor registers this object as both the text watcher and the button's click
 * listener, then syncs once. The watcher callbacks record emptiness before a change and set
 * visibility during it. After the change they call updateDeleteLayout, but only on a real
 * empty/non-empty switch.
 */
package com.hs.novasoft.function;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * 输入框一键清除：有内容时显示删除按钮，点击清空，内容为空时隐藏
 */
public class EditTextHolder implements TextWatcher, View.OnClickListener {

	/**
	 * 输入框内容变化回调
	 */
	public interface OnEditTextChangeListener {
		/**
		 * @param editText 输入框
		 * @param isEmpty  内容是否为空
		 */
		void onEditTextChange(EditText editText, boolean isEmpty);
	}

	private EditText mEditText;
	private FrameLayout mDeleteLayout;
	private OnEditTextChangeListener mListener;
	/** 变化前内容是否为空 */
	private boolean mWasEmpty;

	/**
	 * @param editText     输入框
	 * @param deleteLayout 删除按钮
	 * @param listener     内容变化回调，可为null
	 */
	public EditTextHolder(EditText editText, FrameLayout deleteLayout, OnEditTextChangeListener listener) {
		mEditText = editText;
		mDeleteLayout = deleteLayout;
		mListener = listener;
		mEditText.addTextChangedListener(this);
		mDeleteLayout.setOnClickListener(this);
		// 输入框可能已有默认内容
		updateDeleteLayout();
	}

	/**
	 * Reads the current text, stores its emptiness as the new baseline and sets visibility from
	 * it. The listener is called here too, so it hears once at construction even when nothing
	 * changed.
	 */
	private void updateDeleteLayout() {
		boolean isEmpty = TextUtils.isEmpty(mEditText.getText());
		mWasEmpty = isEmpty;
		mDeleteLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		if (mListener != null) {
			mListener.onEditTextChange(mEditText, isEmpty);
		}
	}

	@Override
	public void onClick(View v) {
		// 清空后afterTextChanged会隐藏删除按钮
		mEditText.setText("");
		// Focus returns to the cleared input so typing can resume at once.
		mEditText.requestFocus();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		mWasEmpty = TextUtils.isEmpty(s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mDeleteLayout.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 只在空/非空切换时通知
		boolean isEmpty = TextUtils.isEmpty(s);
		// Typing a into an empty box gives true before and false after, so the listener fires.
		// Typing b next gives false both times, so nothing fires.
		if (isEmpty != mWasEmpty) {
			updateDeleteLayout();
		}
	}
}
