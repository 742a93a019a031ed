/*
 * Shows one row per payment order from the UnionPayBill list passed in. The base adapter's hooks
 * supply the row layout and look up the five text views once for each new row. They then fill
 * those views for each position with student number, student name, formatted amount, order time
 * and payment state.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.UnionPayBill;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillItemAdapter extends NovaBaseAdapter {

	private SimpleDateFormat sdf;
	private ArrayList<UnionPayBill> unionPayBills;
	private String payCountFormat;
	public BillItemAdapter(Context context, List<?> data) {
		super(context, data);
		 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		unionPayBills=(ArrayList<UnionPayBill>) data;
		// Format string from resources; String.format inserts the value from getChongZhiPrice into
		// it for each row.
		payCountFormat=mContext.getResources().getString(R.string.oc_money);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_unionpaybill_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder=new ViewHolder();
		holder.mStateTv=(TextView) convertView.findViewById(R.id.bill_item_state_tv);
		holder.mBillNoTv=(TextView) convertView.findViewById(R.id.bill_item_No_tv);
		holder.mMoneyTv=(TextView) convertView.findViewById(R.id.bill_item_money_tv);
		holder.mTimeTv=(TextView) convertView.findViewById(R.id.bill_item_time_tv);
		holder.mStuName=(TextView) convertView.findViewById(R.id.bill_item_stuName_tv);
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		ViewHolder holder=(ViewHolder) viewHolder;
		UnionPayBill payBill=unionPayBills.get(position);
		holder.mBillNoTv.setText(payBill.getStudentNo());
		holder.mStuName.setText(payBill.getStudentName());
		holder.mMoneyTv.setText(String.format(payCountFormat, payBill.getChongZhiPrice()));
		// AddTime is a string of seconds, and multiplying by 1000 gives the milliseconds that Date
		// expects, e.g. "1400000000" becomes 1400000000000. A non-numeric value makes parseLong
		// throw NumberFormatException.
		holder.mTimeTv.setText(sdf.format(new Date(Long.parseLong(payBill.getAddTime())*1000)));
		// Only statuses 0, 1 and 2 set text; any other value leaves whatever the row's state view
		// already shows.
		switch (payBill.getStatus()) {
		case 0:
			//未支付
			holder.mStateTv.setText("未支付");
			break;
		case 1:
			//已支付
			holder.mStateTv.setText("已支付,未充值");
			break;
		case 2:
			//已充值
			holder.mStateTv.setText("已充值");
			break;
		}
	}
	
	private class ViewHolder extends BaseViewHolder{

		TextView mBillNoTv;
		TextView mMoneyTv;
		TextView mTimeTv;
		TextView mStateTv;
		TextView mStuName;
	}

}
