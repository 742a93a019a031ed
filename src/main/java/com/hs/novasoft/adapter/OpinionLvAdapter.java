/*
 * Fills list rows for submitted opinions with the title, the add time and the processing status.
 * createViewHolder looks up the three text views. bindViewData reads the opinion at the row
 * position, turns its add time into a date string through dateFormate, and sets the status text
 * unchanged.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Opinion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OpinionLvAdapter extends NovaBaseAdapter {

	/**
	 * Typed view of the same list that is given to super. bindViewData indexes it by row position,
	 * so a position past its end throws IndexOutOfBoundsException.
	 */
	private ArrayList<Opinion> mOpinionList;
	
	public OpinionLvAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		mOpinionList = (ArrayList<Opinion>) datalist;
	}


	@Override
    protected int getLayoutId() {
		return R.layout.fragment_opinion_list_item;
	}


	@Override
    protected BaseViewHolder createViewHolder(View convertView, int position) {
		OpinionViewHolder holder = new OpinionViewHolder();
		holder.titleTv = (TextView) convertView.findViewById(R.id.opinionList_item_title_tv);
		holder.dateTv = (TextView) convertView.findViewById(R.id.opinionList_item_date_tv);
		holder.dealStateTv = (TextView) convertView.findViewById(R.id.opinionList_item_dealstate_tv);
		return holder;
	}


	@Override
    protected void bindViewData(int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder) {
		Opinion p = mOpinionList.get(position);
		OpinionViewHolder holder = (OpinionViewHolder) viewHolder;
		holder.titleTv.setText(p.getOpinionTitle());
		// Like the one-card adapters, the add time is read as seconds and multiplied by 1000.
		// Null or non-numeric text makes parseLong throw.
		Date date = new Date(Long.parseLong(p.getOpinionAddTime()) * 1000L);
		holder.dateTv.setText(dateFormate(date));
		holder.dealStateTv.setText(p.getDealStatus());
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call with the device's default time zone and locale,
	 * so the row shows local wall-clock time. Nothing is shared between rows.
	 */
	private String dateFormate(Date date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	

	private class OpinionViewHolder extends BaseViewHolder{
		TextView titleTv;
		TextView dateTv;
		TextView dealStateTv;
	}
}
