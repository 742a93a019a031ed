/*
 * Base list adapter that keeps a caller-owned data list and leaves only the layout id, holder
 * creation and binding to subclasses. getView inflates a row and attaches a new holder only when
 * no reusable row is given. On every pass it stamps the current position on the holder and calls
 * bindViewData.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器基类：布局加载、ViewHolder复用，子类只需创建Holder和绑定数据
 */
public abstract class NovaBaseAdapter extends BaseAdapter {

	protected Context mContext;
	/** 数据列表，保持调用者传入的对象，调用者修改后notifyDataSetChanged即可刷新 */
	protected List<?> mDataList;

	public NovaBaseAdapter(Context context, List<?> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// A null list or an out-of-range position returns null instead of throwing.
		if (mDataList == null || position < 0 || position >= mDataList.size()) {
			return null;
		}
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder holder;
		// A recycled row whose tag is not a BaseViewHolder is treated as absent and inflated anew.
		if (convertView == null || !(convertView.getTag() instanceof BaseViewHolder)) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
			holder = createViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (BaseViewHolder) convertView.getTag();
		}
		// Set on every bind because a recycled holder still carries the position of the row it
		// showed before.
		holder.position = position;
		bindViewData(position, convertView, parent, holder);
		return convertView;
	}

	/**
	 * @return item布局id
	 */
	protected abstract int getLayoutId();

	/**
	 * 新建item时创建ViewHolder，查找控件
	 */
	protected abstract BaseViewHolder createViewHolder(View convertView, int position);

	/**
	 * 绑定第position项数据
	 */
	protected abstract void bindViewData(int position, View convertView, ViewGroup parent,
			BaseViewHolder holder);

	/**
	 * ViewHolder基类，子类继承后添加自己的控件
	 */
	public static class BaseViewHolder {
		/** 当前绑定的位置 */
		public int position;
	}
}
