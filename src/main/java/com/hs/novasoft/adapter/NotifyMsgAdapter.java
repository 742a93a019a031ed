/*
 * Shows notification messages as rows with a title, the content and a date line whose form depends
 * on the signed-in role, which is read once from shared preferences when the adapter is built.
 * Teachers see only the formatted time. Other roles see the time and the sender's teacher name
 * filled into a string resource.
 */
package com.hs.novasoft.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.NotifyMsg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 通知消息
 */
public class NotifyMsgAdapter extends NovaBaseAdapter{

	private LinkedList<NotifyMsg> mNotifyMsgs;
	private String fromPerson;
	private int mRoleId;
	
	/**
	 * mRoleId and fromPerson are fixed here, so a role change only takes effect in a new adapter.
	 */
	public NotifyMsgAdapter(Context context, LinkedList<?> datalist) {
		super(context, datalist);
		mNotifyMsgs = (LinkedList<NotifyMsg>) datalist;
		mRoleId = SharedPreferencesUtils.getRoleId(context);
		fromPerson = context.getResources().getString(R.string.from_person);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_notifymsg_item1;
	}

	@Override
	protected BaseViewHolder createViewHolder(View convertView, int position) {
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) convertView.findViewById(R.id.notifymsg_item_title);
		holder.date = (TextView) convertView.findViewById(R.id.notifymsg_item_date_tv);
		holder.content = (TextView) convertView.findViewById(R.id.notifymsg_item_content_tv);
		
		return holder;
	}

	@Override
	protected void bindViewData(int position, View convertView,
			ViewGroup parent, BaseViewHolder viewHolder) {
		
		NotifyMsg msg = mNotifyMsgs.get(position);
		
		ViewHolder holder = (ViewHolder) viewHolder;
		holder.title.setText(msg.getTongZhiTitle());
		holder.content.setText(msg.getTongZhiContent());
		if(mRoleId == InterFaceUtils.TEACHER){
			// The stored time is a decimal string of seconds; parseLong throws
			// NumberFormatException on anything else. The product is in milliseconds: "60" gives
			// 60000.
			holder.date.setText(dateFormate(new Date(Long.parseLong(msg.getTongZhiTime())*1000)));  //注意这里有毫秒单位转换
		} else{
			// Fills from_person with the formatted date as its first argument and the teacher name
			// as its second.
			holder.date.setText(String.format(fromPerson, dateFormate(new Date(Long.parseLong(msg.getTongZhiTime())*1000)), msg.getTeacherName()));  //注意这里有毫秒单位转换
		}
	}
	
	private class ViewHolder extends BaseViewHolder{
		
		TextView title;
		TextView date;
		TextView content;
		
	}
	
	@SuppressLint("SimpleDateFormat")
	private String dateFormate(Date date){
		
		//将日期转换成String
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(date);
	}
	
	
}
