/*
 * Shows a list of Teacher entries as rows with a name, memo text and an avatar loaded over the
 * network. For each position, the row's image view is reset to a default icon and tagged with the
 * avatar path. When the path is non-empty, the image is then loaded from InterFaceUtils.PHOTO plus
 * that path through AQuery. The list given to the constructor is kept by reference, so callers
 * change the rows by editing it.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.androidquery.AQuery;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Teacher;

import java.util.ArrayList;

/**
 * 通信录适配器
 */
public class BooksLvStuTeacherAdapter extends NovaBaseAdapter {

	private ArrayList<Teacher> mTeachers;
	/**
	 * Separate from the base class's mContext; used to build a new AQuery for each image load.
	 */
	private Context mContext;
	
	public BooksLvStuTeacherAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
		mContext=context;
		// Unchecked cast: elements that are not Teacher fail with ClassCastException only when a
		// row reads them.
		mTeachers=(ArrayList<Teacher>) datas;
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
		// Tags the new row's image with this position's avatar path; bindViewData sets the tag
		// again for every position, so this value is replaced before any load.
		Teacher teacher = mTeachers.get(position);
		Log.i("BaseViewHolder", "teacher.getTeacherAppUserTouXiang()=="+teacher.getTeacherAppUserTouXiang());
		if( !TextUtils.isEmpty(teacher.getTeacherAppUserTouXiang())){
			holder.stuImg.setTag(teacher.getTeacherAppUserTouXiang());
		}
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView, ViewGroup parent, BaseViewHolder viewHolder) {
		
		StudentViewHolder holder = (StudentViewHolder) viewHolder;
		Teacher teacher = mTeachers.get(position);
		holder.stuNameTv.setText(teacher.getTeacherName());
		holder.stuClassTv.setText(teacher.getTeacherMemo());
		// Showing the default first keeps a recycled row from displaying the previous teacher's
		// picture while the new one loads.
		holder.stuImg.setImageResource(R.drawable.default_head_icon);
		// A reused row is tagged with this teacher's avatar, so it loads its own.
		holder.stuImg.setTag(teacher.getTeacherAppUserTouXiang());
		// The tag was set just above, so this check passes whenever the avatar path is non-null; a
		// null path takes the else branch and the row keeps the default icon.
		if( holder.stuImg.getTag()!=null&&holder.stuImg.getTag().equals(teacher.getTeacherAppUserTouXiang())){
			if(!TextUtils.isEmpty(teacher.getTeacherAppUserTouXiang())){
				Log.i("BooksLvStuTeacherAdapter", "url=="+InterFaceUtils.PHOTO+teacher.getTeacherAppUserTouXiang());
				//类似于UIL加载
				AQuery mAquery = new AQuery(mContext);
				// The two true flags let AQuery cache the image in memory and in a file.
				mAquery.id(holder.stuImg).image(InterFaceUtils.PHOTO+teacher.getTeacherAppUserTouXiang(), true, true);
			}
		}else{
			Log.i("holder.stuImg", "holder.stuImg.getTag()"+holder.stuImg.getTag()+"\nteacher.getTeacherAppUserTouXiang()=="+teacher.getTeacherAppUserTouXiang());
		}
	}

	class StudentViewHolder extends BaseViewHolder{
		public ImageView stuImg;
		public TextView stuNameTv,stuClassTv;
	}
}
