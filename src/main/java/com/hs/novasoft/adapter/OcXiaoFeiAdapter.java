/*
 * Fills one list row per one-card spending record with a fixed shop icon, a title built from the
 * purchase use and the price, and the spending time as a formatted subtitle. The constructor loads
 * the money format string once and keeps a typed view of the list given to the base adapter.
 * createViewHolder looks up the row views, and bindViewData casts the holder back to the type
 * built here before filling it.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.OcXiaoFei;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OcXiaoFeiAdapter extends NovaBaseAdapter {
	private ArrayList<OcXiaoFei> mOcXiaoFeis;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String moneyFormat;

	public OcXiaoFeiAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		moneyFormat = context.getResources().getString(R.string.oc_money2);
		mOcXiaoFeis = (ArrayList<OcXiaoFei>) datalist;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.oc_item_deatil_default;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) convertView
				.findViewById(R.id.oc_item_detail_icon_img);
		holder.title = (TextView) convertView
				.findViewById(R.id.oc_item_detail_title_tv);
		holder.subTitle = (TextView) convertView
				.findViewById(R.id.oc_item_detail_subtitle_tv);
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {

		OcXiaoFei ocXiaoFei = mOcXiaoFeis.get(position);
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.icon.setImageResource(R.drawable.onecard_shop);
		// The format string receives two arguments: the use text with a colon appended, then the
		// price exactly as the getter returns it.
		holder.title.setText(String.format(moneyFormat, ocXiaoFei.getXiaoFeiYongTu() + ":",ocXiaoFei.getXiaoFeiPrice()));
		// Spending time is seconds text multiplied by 1000, so "5" gives 5000 ms, and text that
		// cannot be parsed throws NumberFormatException.
		holder.subTitle.setText(dateFormat.format(new Date(Long.parseLong(ocXiaoFei.getXiaoFeiTime()) * 1000)));
	}

	private class ViewHolder extends BaseViewHolder {
		ImageView icon;
		TextView title;
		TextView subTitle;
	}
}
