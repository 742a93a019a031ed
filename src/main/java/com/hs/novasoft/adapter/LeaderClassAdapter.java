/*
 * Shows school classes as rows with a name and a check box, and keeps which rows are ticked in a
 * map from row index to Boolean that lives beside the list rather than in the views. The check
 * boxes can be shown or hidden all at once. Ticking one updates the map and tells an optional
 * listener whether every row is now ticked. The map must hold exactly the keys 0 to size-1: the
 * constructors fill it, and the notifyDataSetChanged override rebuilds it unticked whenever the
 * list size no longer matches. getCheckedClassId reads the map to join the ids of the ticked
 * classes.
 */
package com.hs.novasoft.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.SchoolClass;

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderClassAdapter extends NovaBaseAdapter {

	private ArrayList<SchoolClass> mClassList;
	
	private boolean isShow = false;                  //列表上的选择框显示还是隐藏
	
	private OnAllCheckedChangeListener mListener;    //接口, 在onCheckedChanged中通知是否已全部选中

	public boolean isShow() {
		return isShow;
	}

	
	/**
	 * 设置是否显示ChechBox
	 * @param isShow
	 */
	public void setShow(boolean isShow) {
		// Redraws so that bindViewData applies the new visibility to every visible row.
		this.isShow = isShow;
		notifyDataSetChanged();
	}

	/*****************************用来设置选择框是否被选中的集合和方法******************************/
	private HashMap<Integer, Boolean> mCheckBoxState;

	/**
	 * 设置全选或者取消全选
	 * @param isCheckedAll  是否被全选
	 */
	public void setAllCbStates(boolean isCheckedAll){
		
		if(mCheckBoxState != null){
			// Loops by index, so it relies on the keys being 0 to size-1; an empty map sets
			// nothing but still redraws.
			for(int i = 0; i < mCheckBoxState.size(); i++){
				mCheckBoxState.put(i, isCheckedAll);
			}
		} else{
			return ;
		}
		
		notifyDataSetChanged();
	}

	/**
	 * 将所有的checeBox取消勾选
	 */
	public void clealState(){
		// Only the map changes; rows on screen keep their ticks until something calls
		// notifyDataSetChanged or rebinds them.
		if(mCheckBoxState != null){
			for(int i = 0; i < mCheckBoxState.size(); i++){
				mCheckBoxState.put(i, false);
			}
		} else{
			return ;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		
		if(mCheckBoxState != null){
			// Any size change resets every row to unticked. For example, a list grown from 3 to 4
			// classes yields four false entries and drops the earlier ticks. An unchanged size
			// keeps the ticks even if the items themselves were replaced.
			if(mClassList.size() != mCheckBoxState.size()){
				mCheckBoxState.clear();
				for (int i = 0; i < getCount(); i++) {
					mCheckBoxState.put(i, false);
				}
			}
		} else{
			mCheckBoxState = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mClassList.size(); i++) {
				mCheckBoxState.put(i, false);
			}
		}
		
		// Runs after the map is brought to the list size, so the rows drawn next find an entry for
		// their position.
		super.notifyDataSetChanged();
	}
	
	
	@SuppressLint("UseSparseArrays")
	public LeaderClassAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		isShow = false;
		// Keeps the caller's own list, so later changes to it are seen here. Every element must be
		// a SchoolClass: the cast is unchecked, and a wrong element only shows up as a
		// ClassCastException when bindViewData or getCheckedClassId reads it.
		mClassList = (ArrayList<SchoolClass>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public LeaderClassAdapter(Context context, ArrayList<?> datalist, OnAllCheckedChangeListener listener) {
		super(context, datalist);
		mListener = listener;
		isShow = false;
		mClassList = (ArrayList<SchoolClass>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public LeaderClassAdapter(Context context, ArrayList<?> datalist, boolean ishow) {
		super(context, datalist);
		isShow = ishow;
		mClassList = (ArrayList<SchoolClass>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	/**
	 * 获取选中的班级id列表(以_分割)
	 * @return  班级id列表
	 */
	public String getCheckedClassId(){
		String classIds = null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mCheckBoxState.size(); i++) {
			if(mCheckBoxState.get(i)){
				sb.append(mClassList.get(i).getClassId());
				sb.append("_");
			}
		}
		
		// When nothing is ticked the result is null, not an empty string. For example, rows 0 and
		// 2 ticked with class ids 5 and 9 give "5_9" once the trailing underscore is removed.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
			classIds = sb.toString();
		}
		
		return classIds;
	}
	
	


	@Override
	protected int getLayoutId() {
		return R.layout.bools_gradle_or_class_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		
		holder.img = (ImageView) convertView.findViewById(R.id.books_grade_or_class_img);
		holder.tv = (TextView) convertView.findViewById(R.id.books_grade_or_class_tv);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.books_grade_or_class_checkbox);
		
		return holder;
	}

	@Override
	protected void bindViewData(final int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
		ViewHolder holder = (ViewHolder) viewHolder;
		SchoolClass schoolClass = mClassList.get(position);
		
		holder.tv.setText(schoolClass.getClassName());

		// Visibility is set on every bind because a recycled row view may still carry its previous
		// setting.
		if(isShow){
			holder.checkBox.setVisibility(View.VISIBLE);
		} else{
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// The listener is attached before setChecked below. The state change then fires this row's
		// own listener, which writes back the same value. A listener left over from the view's
		// previous position would store the tick under that old position.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// position is captured at bind time, so the tick is stored for the row this view
				// currently shows.
				mCheckBoxState.put(position, isChecked);
				
				int checkedNum = 0;
				for(int i = 0; i < mCheckBoxState.size(); i++){
					boolean checked = mCheckBoxState.get(i);
					if(checked){
						checkedNum ++;
					} 
				}
				if(mListener != null){
					// Compares the number of true entries with the map size. With 3 classes,
					// ticking the third after the other two gives 3 >= 3 and reports true;
					// unticking any one then reports false.
					if(checkedNum >= mCheckBoxState.size()){
						mListener.isAllChecked(true);
					} else {
						mListener.isAllChecked(false);
					}
				}
			}
		});
		
		// Unboxes the stored Boolean, so the map must already hold this position.
		holder.checkBox.setChecked(mCheckBoxState.get(position));

	}

	private class ViewHolder extends BaseViewHolder{
		
		ImageView img;
		TextView tv;
		CheckBox checkBox;
		
	}
}
