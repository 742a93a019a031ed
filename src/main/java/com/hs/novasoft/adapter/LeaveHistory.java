/*
 * Binds leave records to rows showing the student and teacher names, the start and end times, and
 * an icon picked by the record's status. Times arrive in seconds and are turned into milliseconds
 * for Date before formatting. The status also serves as the row's view type.
 */
package com.hs.novasoft.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.StuLeave;
import com.hs.novasoft.model.LeaveMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 请假列表
 */
public class LeaveHistory extends NovaBaseAdapter{

	/**
	 * One formatter per adapter, reused for both times on every bind; it uses the device's default
	 * time zone and locale.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private ArrayList<StuLeave> mStuLeaves;
	
	public LeaveHistory(Context context, List<?> datalist) {
		super(context, datalist);
		// The list must hold StuLeave objects; the unchecked cast only surfaces as a
		// ClassCastException when a row reads one.
		mStuLeaves = (ArrayList<StuLeave>) datalist;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_stu_ask_leave_item1;
	}

	@Override
	public int getItemViewType(int position) {
		// Each status value becomes a view type, so ListView reuses a row view only for a record
		// with the same status. A null list yields 0.
		return mStuLeaves != null ? mStuLeaves.get(position).getStatus() : 0;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		holder.stuImg = (ImageView) convertView.findViewById(R.id.leave_stu_headicon_img);
		holder.leaveStateImg = (ImageView) convertView.findViewById(R.id.leave_audit_through_or_no_icon);
		holder.stuNameTv = (TextView) convertView.findViewById(R.id.leave_stu_name_tv);
		holder.teacherName = (TextView) convertView.findViewById(R.id.leave_teacher_name_tv);
		holder.startTimeTv = (TextView) convertView.findViewById(R.id.leave_start_time_tv);
		holder.endTimeTv = (TextView) convertView.findViewById(R.id.leave_end_time_tv);
		
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
		StuLeave stuLeave = mStuLeaves.get(position);
		
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.stuNameTv.setText(stuLeave.getStudentName());
		holder.teacherName.setText(stuLeave.getTeacherName());
		// Multiplying seconds by 1000 gives the milliseconds Date expects; for example, 60 becomes
		// 60000.
		holder.startTimeTv.setText(sdf.format(new Date(stuLeave.getQingJiaStartTime() * 1000)));
		holder.endTimeTv.setText(sdf.format(new Date(stuLeave.getQingJiaEndTime() * 1000)));
		Log.e("LeaveHistory", "LeaveHistory"+stuLeave.getStatus());
		// A status outside the three known values falls back to the waiting icon, the same one
		// STATE_WAIT gets.
		if(LeaveMode.STATE_FAIL == stuLeave.getStatus()){
			holder.leaveStateImg.setImageResource(R.drawable.leave_aduit_through_fail);
		}else if (stuLeave.getStatus() == LeaveMode.STATE_WAIT) {
			holder.leaveStateImg.setImageResource(R.drawable.leave_aduit_through_waitting);
		} else if(stuLeave.getStatus() == LeaveMode.STATE_THROUGH){
			holder.leaveStateImg.setImageResource(R.drawable.leave_aduit_through);
		}else{
			holder.leaveStateImg.setImageResource(R.drawable.leave_aduit_through_waitting);
		}
		
	}
	
	private class ViewHolder extends BaseViewHolder{
		
		public ImageView stuImg;
		public ImageView leaveStateImg;
		public TextView stuNameTv;
		public TextView teacherName;
		public TextView startTimeTv;
		public TextView endTimeTv;
		
		
	}

}
