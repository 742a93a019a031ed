/*
 * Shows a list of integers as rows of unionpay_item, each formatted with the schoolCardPay_count
 * string. It overrides the three NovaBaseAdapter hooks: the layout id, holder creation that finds
 * the count TextView, and binding that writes the formatted value for a position.
 */
package com.hs.novasoft;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.novasoft.adapter.NovaBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnionPayAdapter  extends NovaBaseAdapter{
	private ArrayList<Integer> courtList;
	private String moneyFormat;
	public UnionPayAdapter(Context context,List<?> datalist){
		super(context,datalist);
		// The unchecked cast requires datalist to be an ArrayList; any other List type throws
		// ClassCastException here. Non-Integer elements only fail later, at binding.
		courtList = (ArrayList<Integer>) datalist;
		moneyFormat =context.getResources().getString(R.string.schoolCardPay_count);
	}
	@Override
	protected int getLayoutId() {
		return R.layout.unionpay_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		UnionPayViewHolder unionPayViewHolder =new UnionPayViewHolder();
		unionPayViewHolder.courtTv =(TextView) convertView.findViewById(R.id.unionpay_item_count_tv);
		return unionPayViewHolder;
	}

	@Override
	protected void bindViewData(int position, View convertView, ViewGroup parent,
			BaseViewHolder viewHolder) {
		UnionPayViewHolder unionPayViewHolder = (UnionPayViewHolder)viewHolder;
		// The format needs one integer placeholder; a value of 50 at a position is written into
		// that placeholder as 50.
		unionPayViewHolder.courtTv.setText(String.format(moneyFormat, courtList.get(position)));
	}
	private class UnionPayViewHolder extends BaseViewHolder{
		public TextView courtTv;
	}

}
