/*
 * Supplies a contact list row layout to the base adapter. For each new row it looks up the header
 * text, name, identity text and avatar image views into a BooksViewHolder.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;

import java.util.ArrayList;

/**
 * 通信录适配器
 */
public class BooksLvAdapter extends NovaBaseAdapter {

	/**
	 * Takes the list as ArrayList<?>, so any element type is accepted; this class reads none of
	 * the elements.
	 */
	public BooksLvAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_books_lv_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		BooksViewHolder holder = new BooksViewHolder();
		holder.headTv = (TextView) convertView.findViewById(R.id.books_header_tv);
		holder.nameTv = (TextView) convertView.findViewById(R.id.books_item_name_tv);
		holder.identityTv = (TextView) convertView.findViewById(R.id.books_item_identity_tv);
		holder.headPic=(ImageView) convertView.findViewById(R.id.books_item_headpic_img);
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
		BooksViewHolder holder=(BooksViewHolder) viewHolder;
	}

	class BooksViewHolder extends BaseViewHolder{
		public TextView headTv,nameTv,identityTv;
		public ImageView headPic;
	}
}
