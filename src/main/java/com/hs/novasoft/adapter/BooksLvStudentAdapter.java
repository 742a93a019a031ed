/*
 * Shows a list of Student entries as rows with the student name and a line built from level and
 * class, using the same row layout as the other contact adapters.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Student;

import java.util.ArrayList;

/**
 * 通信录适配器
 */
public class BooksLvStudentAdapter extends NovaBaseAdapter {

	private ArrayList<Student> mStudents;
	
	public BooksLvStudentAdapter(Context context, ArrayList<?> datas) {
		super(context, datas);
		// Cast without copying, so edits to the caller's list show up once the adapter is
		// refreshed.
		mStudents=(ArrayList<Student>) datas;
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
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		StudentViewHolder holder = (StudentViewHolder) viewHolder;
		Student stu = mStudents.get(position);
		holder.stuNameTv.setText(stu.getStudentName());
		// Level and class names are joined with no separator, e.g. "Grade 3" and "Class 2" give
		// "Grade 3Class 2".
		holder.stuClassTv.setText(stu.getLevelName()+stu.getClassName());
	}

	class StudentViewHolder extends BaseViewHolder{
		public ImageView stuImg;
		public TextView stuNameTv,stuClassTv;
	}
}
