/*
 * Supplies a list row layout and a holder that caches the row's icon and three text views (title,
 * subtitle, date); the data list goes straight to the base adapter.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;

import java.util.ArrayList;

public class CommLvAdapter extends NovaBaseAdapter{

	public CommLvAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_comm_lv_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		CommViewHolder holder = new CommViewHolder();
		holder.iconImg = (ImageView)convertView.findViewById(R.id.commucation_lv_item_img);
		holder.titleTv = (TextView)convertView.findViewById(R.id.commucation_lv_item_title_tv);
		holder.subTitleTv =(TextView)convertView.findViewById(R.id.commucation_lv_item_subtitle_tv);
		holder.dateTv = (TextView)convertView.findViewById(R.id.commucation_lv_item_date_tv);
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
	}
	
	/**
	 * Holds one row's views; its package-visible fields are filled only by createViewHolder.
	 */
	class CommViewHolder extends BaseViewHolder{
		
		ImageView iconImg;
		TextView titleTv;
		TextView subTitleTv;
		TextView dateTv;
	}

}
