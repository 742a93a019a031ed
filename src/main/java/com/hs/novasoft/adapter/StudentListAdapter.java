/*
 * Fills list rows for students, with the name in one text view and the grade and class in another.
 * createViewHolder finds both views once per inflated row. bindViewData casts the holder back to
 * StudentViewHolder before writing the student at that position.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Student;

import java.util.ArrayList;

/**给listView填充数据的Adapter扩展
 * */
public class StudentListAdapter extends NovaBaseAdapter {

	//数据列表
	private ArrayList<Student> mStudents;
	
	public StudentListAdapter(Context context, ArrayList<?> datalist) {
		super(context, datalist);
		mStudents = (ArrayList<Student>) datalist;
	}

	@Override
    protected int getLayoutId() {
		return R.layout.bools_stu_item2;
	}

	@Override
    protected BaseViewHolder createViewHolder(View convertView,int position) {
		StudentViewHolder holder = new StudentViewHolder();
		holder.stuNameTv = (TextView) convertView.findViewById(R.id.books2_stu_name_tv);
		holder.stuClassTv = (TextView) convertView.findViewById(R.id.books2_stu_gradeAndclass_tv);
		return holder;
	}

	@Override
    protected void bindViewData(int position,View convertView,ViewGroup parent,BaseViewHolder viewHolder) {
		StudentViewHolder holder  = (StudentViewHolder) viewHolder;
		Student stu = mStudents.get(position);
		holder.stuNameTv.setText(stu.getStudentName());
		// Level and class names are joined with no separator, so a level "3" and class "2" show as
		// "32", and a null part prints as "null".
		holder.stuClassTv.setText(stu.getLevelName()+stu.getClassName());
	}

	class StudentViewHolder extends BaseViewHolder{
		TextView stuNameTv;
		TextView stuClassTv;
   }


	
}
