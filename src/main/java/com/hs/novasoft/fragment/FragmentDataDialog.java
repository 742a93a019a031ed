/*
 * Picks a date and then a time in two chained platform dialogs and passes the combined moment to a
 * callback. onCreateDialog resets mCalendar to now and shows the date picker. onDateSet writes the
 * date and opens a 24-hour time picker preset to the current hour and minute. onTimeSet writes the
 * time with seconds cleared and hands a copy to the callback.
 */
package com.hs.novasoft.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期时间选择：先选日期，再选时间，结果通过OnTimeCallBack返回
 */
public class FragmentDataDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener {

	/**
	 * 选择完成回调
	 */
	public interface OnTimeCallBack {
		void callback(Calendar calendar);
	}

	private Context mContext;
	private OnTimeCallBack mCallBack;
	/** 已选的日期时间 */
	private Calendar mCalendar = Calendar.getInstance();

	/**
	 * 系统重建时使用
	 */
	public FragmentDataDialog() {
		this(null, null);
	}

	public FragmentDataDialog(Context context, OnTimeCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// When built without a context, as through the no-argument constructor, the host activity
		// is used.
		if (mContext == null) {
			mContext = getActivity();
		}
		// Reset each time, so a reopened dialog starts from the current date rather than the last
		// pick.
		mCalendar = Calendar.getInstance();
		return new DatePickerDialog(mContext, this, mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// 日期选好后再选时间，本对话框关闭后fragment会被移除，所以用保存的mContext
		new TimePickerDialog(mContext, this, mCalendar.get(Calendar.HOUR_OF_DAY),
				mCalendar.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed, so two picks of the same date, hour and minute are
		// equal.
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		if (mCallBack != null) {
			// 传副本，调用者保存后不受下次选择影响
			mCallBack.callback((Calendar) mCalendar.clone());
		}
	}
}
