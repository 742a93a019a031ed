/*
 * Lists OcJiuCan records as rows that share one fixed icon. Each row's title is the price filled
 * into the oc_money string, and its subtitle is the record time. The time string holds seconds and
 * is parsed and scaled to milliseconds before formatting.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.OcJiuCan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OcJiuCanAdapter extends NovaBaseAdapter {

	
	private static final String TAG = OcJiuCanAdapter.class.getSimpleName();
	private ArrayList<OcJiuCan> mOcJiuCans;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String moneyFormat;
	
	public OcJiuCanAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		// oc_money is loaded once and reused as the format string for every row's price.
		moneyFormat = context.getResources().getString(R.string.oc_money);
		mOcJiuCans = (ArrayList<OcJiuCan>) datalist;
		Log.e("OcJiuCanAdapter", mOcJiuCans.toString());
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
		
		OcJiuCan ocJiuCan = mOcJiuCans.get(position);
		
		ViewHolder holder = (ViewHolder) viewHolder;
		// Every row shows the same icon, whatever the record.
		holder.icon.setImageResource(R.drawable.onecard_food);
		holder.title.setText(String.format(moneyFormat, ocJiuCan.getJiuCanPrice()));
		// getJiuCanTime must parse as a long, or NumberFormatException is thrown during binding.
		// For example, "120" becomes 120000 ms before the shared dateFormat renders it in the
		// default time zone.
		holder.subTitle.setText(dateFormat.format(new Date((Long.parseLong(ocJiuCan.getJiuCanTime()))*1000)));
		
		
		Log.e(TAG,System.currentTimeMillis()+"\n"+Long.parseLong(ocJiuCan.getJiuCanTime()));
		
	}

	/**
	 * Holds the row views looked up once in createViewHolder and reused on each bind.
	 */
	private class ViewHolder extends BaseViewHolder{
		
		ImageView icon;
		TextView title;
		TextView subTitle;
		
	}
	
	
}
