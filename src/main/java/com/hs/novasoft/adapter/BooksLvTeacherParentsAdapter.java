/*
 * Shows a selectable list of entries, each a Teacher object carrying a student's name, level,
 * class and avatar, and lets the user tick rows. Check state lives in mCheckBoxState, keyed by row
 * position from 0 to n-1. Every bind reads that state into the row's CheckBox, and the box's
 * listener writes user changes back and reports through OnAllCheckedChangeListener whether every
 * row is ticked. setShow toggles checkbox visibility, setAllCbStates and clealState set all rows
 * at once, and getCheckedStudentNo turns the ticked rows into one string. notifyDataSetChanged
 * rebuilds the map whenever the list size no longer matches it, so adding or removing entries
 * clears every selection.
 */
package com.hs.novasoft.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.AQuery;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Teacher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通信录适配器
 */
public class BooksLvTeacherParentsAdapter extends NovaBaseAdapter {

	/**
	 * Holds Teacher objects; the student fields on each entry are what the rows show.
	 */
	private ArrayList<Teacher> mStudents;
	private Context mContext;
	private String strFormat;
	/**
	 * Checked flag per row position; every key from 0 to size-1 must be present, since reads unbox
	 * the value with no null check.
	 */
	private HashMap<Integer, Boolean> mCheckBoxState;
	/**
	 * True shows the row checkboxes; false hides them with GONE so they take no space.
	 */
	private boolean mIsShow;
	/**
	 * Null when the two-argument constructor is used, in which case all-checked changes are not
	 * reported.
	 */
	private OnAllCheckedChangeListener mListener;
	
	public boolean isShow() {
		return mIsShow;
	}

	/**
	 * Refreshes at once so rows already on screen pick up the new checkbox visibility.
	 */
	public void setShow(boolean isShow) {
		this.mIsShow = isShow;
		notifyDataSetChanged();
	}
	/**
	 * 清空选中的state
	 */
	public void clealState(){
		// Same effect as setAllCbStates(false); does nothing while the map is null.
		if(mCheckBoxState!=null){
			for(int i=0;i<mCheckBoxState.size();i++){
				mCheckBoxState.put(i,false);
			}
			notifyDataSetChanged();
		}
	}
	public void setAllCbStates(boolean isCheckedAll){
		if(mCheckBoxState!=null){
			// Writes only keys 0 to size-1, so it covers exactly the rows the map was last built
			// for.
			for(int i=0;i<mCheckBoxState.size();i++){
				mCheckBoxState.put(i,isCheckedAll);
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * 获取通讯录中被选中的学生的学号，以"_"分隔，无选中时返回null
	 * @return
	 */
	public String getCheckedStudentNo() {
		// Appends each checked entry's student number plus "_", then drops the last separator,
		// e.g. rows 0 and 2 checked with numbers "1001" and "1003" give "1001_1003". With nothing
		// checked the buffer stays empty and null is returned.
		StringBuffer sbCheckNo=new StringBuffer();
		Log.e("HashMap", "HashMap.length=="+mCheckBoxState.size()+"\nmTeachers.size=="+mStudents.size());
		// Indexes mStudents with map keys, so it depends on the map and the list having the same
		// size.
		for (int i = 0; i < mCheckBoxState.size(); i++) {
			if(mCheckBoxState.get(i)){
				sbCheckNo.append(mStudents.get(i).getStudentNo());
				sbCheckNo.append("_");
			}
		}
		String checkNo = null;
		if(sbCheckNo.length()>0){
			sbCheckNo.deleteCharAt(sbCheckNo.length()-1);
			checkNo = sbCheckNo.toString();
		}
		return checkNo;
	}
	@Override
	public void notifyDataSetChanged() {
		if(mCheckBoxState!=null){
			// A size mismatch means the list changed. The map is rebuilt with every row unchecked,
			// dropping earlier selections, because positions may now point to different entries.
			if(mStudents.size()!=mCheckBoxState.size()){
				mCheckBoxState.clear();
				for (int i = 0; i < getCount(); i++) {
					mCheckBoxState.put(i, false);
				}
				
			}
			
		}
		else{
			// Creates the map if it is absent, with one unchecked entry per list element.
			mCheckBoxState = new HashMap<Integer, Boolean>();
			for (int i = 0; i < mStudents.size(); i++) {
				mCheckBoxState.put(i, false);
			}
		}
		// The map is brought up to date before the base class refreshes, so rows bound during the
		// refresh find a key for every position.
		super.notifyDataSetChanged();
	}

	@SuppressLint("UseSparseArrays")
	public BooksLvTeacherParentsAdapter(Context context, ArrayList<?> datas) {
		// Checkboxes start hidden and no listener is set; the other two constructors add a
		// listener, and the last also lets the caller choose visibility.
		super(context, datas);
		mContext=context;
		mIsShow = false;//是否显示复选框
		// Format string that wraps the student name in each row's title.
		strFormat = context.getResources().getString(R.string.format_parents);
		mStudents=(ArrayList<Teacher>) datas;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public BooksLvTeacherParentsAdapter(Context context, ArrayList<?> datas,OnAllCheckedChangeListener listener) {
		super(context, datas);
		mContext=context;
		mListener=listener;
		mIsShow = false;//是否显示复选框
		strFormat = context.getResources().getString(R.string.format_parents);
		mStudents=(ArrayList<Teacher>) datas;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}
	
	@SuppressLint("UseSparseArrays")
	public BooksLvTeacherParentsAdapter(Context context, ArrayList<?> datas,
			boolean isShow,OnAllCheckedChangeListener listener) {
		super(context, datas);
		mContext=context;
		mIsShow=isShow;
		mListener=listener;
		strFormat = context.getResources().getString(R.string.format_parents);
		mStudents=(ArrayList<Teacher>) datas;
		mCheckBoxState = new HashMap<Integer, Boolean>();
		for (int i = 0; i < datas.size(); i++) {
			mCheckBoxState.put(i, false);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.bools_stu_item;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		StudentViewHolder holder = new StudentViewHolder();
		holder.stuImg = (ImageView) convertView.findViewById(R.id.books_stu_headicon_img);
		holder.stuNameTv = (TextView) convertView.findViewById(R.id.books_stu_name_tv);
		holder.stuClassTv = (TextView) convertView.findViewById(R.id.books_stu_gradeAndclass_tv);
		holder.checkBox = (CheckBox) convertView.findViewById(R.id.books_stu_checkbox);
		// Tags the new row's avatar view with the entry's avatar path, skipping null entries and
		// empty paths; bindViewData sets the tag again for each position.
		Teacher teacher = mStudents.get(position);
		if( teacher!=null&&!TextUtils.isEmpty(teacher.getStudentAppUserTouXiang())){
			holder.stuImg.setTag(teacher.getStudentAppUserTouXiang());
		}
		return holder;
	}

	@Override
	protected void bindViewData(final int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder) {
		
		StudentViewHolder holder = (StudentViewHolder) viewHolder;
		Teacher teacher = mStudents.get(position);
		holder.stuNameTv.setText(String.format(strFormat, teacher.getStudentName()));
		// Level and class names are shown joined by a colon.
		holder.stuClassTv.setText(teacher.getStudentLevelName()+":"+teacher.getStudentClassName());
		//类似于UIL加载
		// A reused row is tagged with this student's avatar and shows the default until it loads.
		holder.stuImg.setTag(teacher.getStudentAppUserTouXiang());
		holder.stuImg.setImageResource(R.drawable.default_head_icon);
		// The tag was set just above, so this loads the image whenever the path is non-empty. It
		// loads from InterFaceUtils.PHOTO plus the path, with memory and file caching on.
		if( holder.stuImg.getTag()!=null&&holder.stuImg.getTag().equals(teacher.getStudentAppUserTouXiang())&&!TextUtils.isEmpty(teacher.getStudentAppUserTouXiang())){
			AQuery mAquery = new AQuery(mContext);
			mAquery.id(holder.stuImg).image(InterFaceUtils.PHOTO+teacher.getStudentAppUserTouXiang(), true, true);
		}
		if(mIsShow){
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		else{
			holder.checkBox.setVisibility(View.GONE);	
		}
		// The listener is replaced before setChecked below, so the change that setChecked causes
		// is written to this row's position. Otherwise the old listener, still bound to the
		// position this recycled row showed before, would receive it and store the new row's state
		// under the old index.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				//一定要设置，因为Listview的getView()刷新,导致点击操作,checkbox,没办法正确对应
				mCheckBoxState.put(position, isChecked);
				// Counts ticked rows across the whole map, not just the visible ones, e.g. 5
				// entries with 5 ticked report true, and with 4 ticked report false.
				int checkedNum = 0;
				for (int i = 0; i < mCheckBoxState.size(); i++) {
					Boolean cbState = mCheckBoxState.get(i);
					if(cbState){
						checkedNum++;
					}
				}
				if(mListener!=null){
					if(checkedNum>=mCheckBoxState.size()){
						mListener.isAllChecked(true);
					}else{
						mListener.isAllChecked(false);
					}
				}
			}
		});
		// Restores this position's saved state. When the value differs from the box's current one,
		// this fires the listener above, which writes the same value back and reports the
		// all-checked result again.
		holder.checkBox.setChecked(mCheckBoxState.get(position));
	}

	class StudentViewHolder extends BaseViewHolder{
		public ImageView stuImg;
		public TextView stuNameTv,stuClassTv;
		public CheckBox  checkBox;
	}

}
