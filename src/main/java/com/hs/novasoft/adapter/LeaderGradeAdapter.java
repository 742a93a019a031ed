/*
 * Lists grade names as rows with a check box, and keeps each row's ticked state in an index-keyed
 * map kept apart from the views, so the state survives view recycling. A toggle writes into the
 * map and reports to the optional listener whether all grades are ticked. setAllCbStates,
 * clealState and setShow change the whole map or the visibility flag at once. getCheckedGrade
 * joins the names of the ticked grades. Every constructor creates the map, and
 * notifyDataSetChanged relies on that when it compares sizes.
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

import java.util.ArrayList;
import java.util.HashMap;

public class LeaderGradeAdapter extends NovaBaseAdapter {

	private ArrayList<String> mGradeList;
	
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
		// Triggers a redraw, so each row's check box is shown or hidden on its next bind.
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
		
		// Only indices already in the map are set; notifyDataSetChanged keeps them matching the
		// list.
		if(mCheckBoxState != null){
			for(int i = 0; i < mCheckBoxState.size(); i++){
				mCheckBoxState.put(i, isCheckedAll);
			}
		} else{
			return ;
		}
		
		// Redraws after the loop, so every visible box picks up the new value from the map.
		notifyDataSetChanged();
	}

	/**
	 * 将所有的checeBox取消勾选
	 */
	public void clealState(){
		
		// The screen is left as it is; a later notifyDataSetChanged or scroll rebinds the rows
		// with every box unticked.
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
		// A list that changed size gets one unchecked state per row again.
		if(mGradeList.size() != mCheckBoxState.size()){
			mCheckBoxState.clear();
			for (int i = 0; i < mGradeList.size(); i++) {
				mCheckBoxState.put(i, false);
			}
		}
		// The base adapter is asked to redraw only after the map matches the list size, since
		// binding reads the map by position.
		super.notifyDataSetChanged();
	}
	
	@SuppressLint("UseSparseArrays")
	public LeaderGradeAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		isShow = false;
		// Keeps the caller's list itself, so grades added to it later are seen here. Each element
		// must be a String, or the unchecked cast surfaces as a ClassCastException when a row is
		// bound.
		mGradeList = (ArrayList<String>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public LeaderGradeAdapter(Context context, ArrayList<?> datalist, OnAllCheckedChangeListener listener) {
		super(context, datalist);
		mListener = listener;
		isShow = false;
		mGradeList = (ArrayList<String>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public LeaderGradeAdapter(Context context, ArrayList<?> datalist, boolean isShow) {
		super(context, datalist);
		this.isShow = isShow;
		mGradeList = (ArrayList<String>) datalist;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datalist.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	
	/**
	 * 获取选中的年级,  以_分割
	 * @return  年级列表
	 */
	public String getCheckedGrade(){
		String grades = null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mCheckBoxState.size(); i++) {
			if(mCheckBoxState.get(i)){
				sb.append(mGradeList.get(i));
				sb.append("_");
			}
		}
		
		// Nothing ticked gives null. Ticked grades "G1" and "G3" give "G1_G3" after the last
		// underscore is dropped.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
			grades = sb.toString();
		}
		
		return grades;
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
		String levelName = mGradeList.get(position);
		
		holder.tv.setText(levelName);

		// Redone on each bind, since a reused row view keeps whatever visibility it last had.
		if(isShow){
			holder.checkBox.setVisibility(View.VISIBLE);
		} else{
			holder.checkBox.setVisibility(View.GONE);
		}
		
		// Installed before setChecked, so the state change it triggers reaches this position's
		// listener and not one left from the view's earlier row.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				mCheckBoxState.put(position, isChecked);
				
				int checkedNum = 0;
				// Counts every true entry across the whole map on each toggle, so the cost grows
				// with the number of grades.
				for(int i = 0; i < mCheckBoxState.size(); i++){
					boolean checked = mCheckBoxState.get(i);
					if(checked){
						checkedNum ++;
					} 
				}
				if(mListener != null){
					// Reports true only when the count reaches the map size: 4 of 4 grades ticked
					// gives true, 3 of 4 gives false.
					if(checkedNum >= mCheckBoxState.size()){
						mListener.isAllChecked(true);
					} else {
						mListener.isAllChecked(false);
					}
				}
			}
		});
		
		// Unboxing means this position must already be a key in the map; the constructors and
		// notifyDataSetChanged provide one for each index below the list size.
		holder.checkBox.setChecked(mCheckBoxState.get(position));

	}

	private class ViewHolder extends BaseViewHolder{
		
		ImageView img;
		TextView tv;
		CheckBox checkBox;
		
	}
}
