/*
 * Fills one list row per borrowed-book record with a fixed library icon, the book name as the
 * title, and the borrow time as the subtitle. The borrow time is read as epoch seconds, formatted,
 * and placed into a resource format string. The constructor keeps a typed view of the list it
 * passes to the base adapter. createViewHolder looks up the three row views once, and bindViewData
 * casts the holder back to the type built here before writing one record into it.
 */
package com.hs.novasoft.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.OcLibrary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 获取一卡通图书借阅数据控制器
 *
 */
@SuppressLint("SimpleDateFormat") public class OcLibraryAdapter extends NovaBaseAdapter {

	/**
	 * Same list object that is given to super. Because the cast is unchecked, an element of the
	 * wrong type only fails with ClassCastException when bindViewData reads it.
	 */
	private ArrayList<OcLibrary> mOcLibrarys;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String libraryFormat;

	public OcLibraryAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		libraryFormat = context.getResources().getString(R.string.oc_library_f);
		mOcLibrarys = (ArrayList<OcLibrary>)datalist;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.oc_item_deatil_default;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {

		ViewHolder holder              = new ViewHolder();
		holder.icon                    = (ImageView) convertView.findViewById(R.id.oc_item_detail_icon_img);
		holder.title                   = (TextView)  convertView.findViewById(R.id.oc_item_detail_title_tv);
		holder.subTitle                = (TextView)  convertView.findViewById(R.id.oc_item_detail_subtitle_tv);

		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder) {

		OcLibrary ocLibrary = mOcLibrarys.get(position);
		ViewHolder holder   = (ViewHolder)viewHolder;

		holder.icon.setImageResource(R.drawable.onecard_library);
		holder.title.setText(ocLibrary.getBookName());
		// The borrow time is text holding seconds, so "90" becomes 90000 ms for Date. The
		// formatted result is the only argument passed to the resource format string, and null or
		// non-numeric text makes parseLong throw.
		holder.subTitle.setText(String.format(libraryFormat,dateFormat.format(new Date(Long.parseLong(ocLibrary.getBorrowTime())*1000))));
	}

	private class ViewHolder extends BaseViewHolder {
		ImageView icon;
		TextView  title;
		TextView  subTitle;
	}


}
