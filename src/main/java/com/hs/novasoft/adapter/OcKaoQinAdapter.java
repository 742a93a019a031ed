/*
 * Lists OcKaoQin records for one student. Each row shows a fixed icon, the student name given to
 * the constructor as its title, and a subtitle made by placing the record time into the
 * oc_kaoqin_f string. The time is parsed from a string of seconds and scaled to milliseconds
 * before formatting.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.OcKaoQin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OcKaoQinAdapter extends NovaBaseAdapter {

	private static final String TAG = OcKaoQinAdapter.class.getSimpleName();
	private ArrayList<OcKaoQin> mOcKaoQins;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String mStuName;
	private String kqFormat;
	
	public OcKaoQinAdapter(Context context, ArrayList<?> datalist, String stuName) {
		super(context, datalist);
		// The name is the same for every row, so a different student needs a new adapter.
		mStuName = stuName;
		kqFormat = context.getResources().getString(R.string.oc_kaoqin_f);
		mOcKaoQins = (ArrayList<OcKaoQin>) datalist;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.oc_item_deatil_default;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		
		holder.icon = (ImageView) convertView.findViewById(R.id.oc_item_detail_icon_img);
		holder.title = (TextView) convertView.findViewById(R.id.oc_item_detail_title_tv);
		holder.subTitle = (TextView) convertView.findViewById(R.id.oc_item_detail_subtitle_tv);
		
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
		OcKaoQin ocKQ = mOcKaoQins.get(position);
		
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.icon.setImageResource(R.drawable.onecard_kaoqin);
		holder.title.setText(mStuName);
		// The seconds string is parsed, multiplied by 1000, formatted and then substituted into
		// kqFormat; a non-numeric time throws NumberFormatException during binding.
		holder.subTitle.setText(String.format(kqFormat, dateFormat.format(new Date((Long.parseLong(ocKQ.getKaoQinTime())*1000)))));
		
	}

	/**
	 * Holds the three row views found once in createViewHolder, so each bind only sets their
	 * contents.
	 */
	private class ViewHolder extends BaseViewHolder{
		
		ImageView icon;
		TextView title;
		TextView subTitle;
		
	}
	
	
	
}
