/*
 * Lets a school leader pick a grade, then a class in that grade, then a student in that class, and
 * hands the chosen student back by broadcast. SchoolLeaderMode fetches each level and reports to
 * OnMessageResponse. That method switches to the matching list only when the reply map's "State"
 * entry equals "1". mCurIndex records which of the three lists is shown, so the toolbar arrow and
 * the back key step from students to classes to grades before leaving. The grade and class taps
 * check connectivity first, and the student tap sends the broadcast and closes.
 */
package com.hs.novasoft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.adapter.BooksLvTeacherParentsAdapter;
import com.hs.novasoft.adapter.LeaderClassAdapter;
import com.hs.novasoft.adapter.LeaderGradeAdapter;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.SchoolLeaderMode;

import org.json.JSONException;

//校领导请假界面，先显示可选年级列表，点击选择哪个年级，以此选择该年级段的所有班级信息，再选择班级后，
//以此显示该班级的所有学生信息。点击学生后通过广播传回所选学生并关闭界面。
public class FragmentLeaveLeaderActivity extends Activity implements BusinessResponse{

	/**
	 * Broadcast action that carries the chosen student; a receiver must register for it and read
	 * the "parcelable" extra.
	 */
	public final static String ACTION_LEAVE_FROM_LEADER = "ask_for_leave_from_leader";
	/**
	 * The three values only need to differ; they mark which list is visible, and the screen starts
	 * in the grade state.
	 */
	public final int GRADE = 250, CLASS = 260, STUDENT = 270;
	private int mCurIndex = GRADE;
	private ImageView mBackImg;
	private TextView mTitleTv;
	private ListView mGradeLv, mClassLv, mStuLv;
	private Toast mToast;
	private SchoolLeaderMode mLeaderMode;
	private LeaderGradeAdapter mGradeAdapter;
	private LeaderClassAdapter mClassAdapter;
	private BooksLvTeacherParentsAdapter mStudentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fragment_leave_leader);
		mBackImg = (ImageView)findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView)findViewById(R.id.toolbar_title_tv);
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this){
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1);	
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		// Each tap goes back one level. Starting from the student list, three taps are needed:
		// student to class, class to grade, and then the grade list closes the screen.
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurIndex == GRADE){
					FragmentLeaveLeaderActivity.this.finish();
				}else if(mCurIndex == STUDENT){
					setVisibility(CLASS);
				}else if(mCurIndex == CLASS){
					setVisibility(GRADE);
				}
				
			}
		});
		//设置toolbar标题
		mTitleTv.setText("\u5e74\u6bb5");
		//获得布局内可能用到的控件并注册点击事件
		mGradeLv = (ListView)findViewById(R.id.leave_schoolgrades_lv);
		mClassLv = (ListView)findViewById(R.id.leave_schoolclasses_lv);
		mStuLv = (ListView)findViewById(R.id.leave_schoolclassstudents_lv);
		// One placeholder is shared by all three lists, and it is shown by whichever list is empty
		// or has no adapter yet.
		View emptyView = findViewById(R.id.leave_fragmentleader_empty);
		mGradeLv.setEmptyView(emptyView);
		mClassLv.setEmptyView(emptyView);
		mStuLv.setEmptyView(emptyView);
		//实例mode类
		mLeaderMode = new SchoolLeaderMode(FragmentLeaveLeaderActivity.this);
		// The listener is registered before getGradeInfo is sent, so the grade reply reaches
		// OnMessageResponse.
		mLeaderMode.addResponseListener(FragmentLeaveLeaderActivity.this);
		//通过mode获取年级数据信息
		mLeaderMode.getGradeInfo();
		
		mGradeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// When offline the tap only shows the toast, and the grade list stays on screen.
				if(NetWorkUtils.isNetworkConnected(FragmentLeaveLeaderActivity.this)){	
					//通过所选年级获得该年级的所有班级数据
					mLeaderMode.getClassInfo(mLeaderMode.mGrades.get(position));
				}else{
					showToast();
			    }
			}
		});

		mClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(NetWorkUtils.isNetworkConnected(FragmentLeaveLeaderActivity.this)){	
					// position maps onto mLeaderMode.mClasses because the class adapter is built
					// on that list.
					SchoolClass schoolClass = mLeaderMode.mClasses.get(position);
					//以班级id为依据获取改班级全部学生的数据
					mLeaderMode.getClassAllStudentsInfo(schoolClass.getClassId());

				}else{
					showToast();
			    }
			}
		});
		
		mStuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					//选择学生后，通过广播将该学生的信息传回
					Teacher student = mLeaderMode.mClassStudents.get(position);
					Intent intent = new Intent(ACTION_LEAVE_FROM_LEADER);
					Bundle bundle =new Bundle();
					bundle.putParcelable("parcelable", student);
					intent.putExtras(bundle);
					FragmentLeaveLeaderActivity.this.sendBroadcast(intent); 
					FragmentLeaveLeaderActivity.this.finish();	
			}
		});
	}
	
	/**
	 * mCurIndex is assigned only here, so each level change keeps the index and the visible list
	 * in step for both back handlers.
	 */
	private void setVisibility(int index) {
		//根据mCurIndex来控制三个listview的显隐性以及toolbar标题
		mCurIndex = index;
		switch (index) {
		case GRADE:
			mTitleTv.setText("\u5e74\u6bb5");
			mGradeLv.setVisibility(View.VISIBLE);
			mClassLv.setVisibility(View.GONE);	
			mStuLv.setVisibility(View.GONE);	
			// The shared placeholder follows the list now shown (setEmptyView updates it).
			mGradeLv.setEmptyView(mGradeLv.getEmptyView());
			break;
		case CLASS:
			mTitleTv.setText("\u73ed\u7ea7");
			mGradeLv.setVisibility(View.GONE);
			mClassLv.setVisibility(View.VISIBLE);		
			mStuLv.setVisibility(View.GONE);
			mClassLv.setEmptyView(mClassLv.getEmptyView());
			break;
		case STUDENT:
			mTitleTv.setText("\u5b66\u751f");
			mGradeLv.setVisibility(View.GONE);
			mClassLv.setVisibility(View.GONE);		
			mStuLv.setVisibility(View.VISIBLE);
			mStuLv.setEmptyView(mStuLv.getEmptyView());
			break;
		default:
			break;
		}
	}	
	
	//网络异常时toast提示
	private void showToast(){
		// The toast is created once and reused, so repeated offline taps show the same Toast
		// instead of building a new one each time.
		if(mToast == null){
			mToast = Toast.makeText(FragmentLeaveLeaderActivity.this, getResources().getString(
					R.string.error_internet_interruption), Toast.LENGTH_SHORT);
		}
		
		mToast.show();
	}

	
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		//根据返回指令执行对应操作
		if(url.endsWith(InterFaceUtils.GETlEVEL_GRADE_TEACHERLEADER)){
			// A reply whose State entry is missing or is not "1" leaves the screen and the list
			// unchanged, and no message is shown.
			if("1".equals(mLeaderMode.mGradeMap.get("State"))){
				setVisibility(GRADE);
				//已获得年级的数据集合，更新年级的adapter
				if(mGradeAdapter == null){
					// The adapter is created on the first grade reply only; it wraps mGrades by
					// reference, so later replies only need notifyDataSetChanged.
					mGradeAdapter = new LeaderGradeAdapter(this, mLeaderMode.mGrades);
					mGradeLv.setAdapter(mGradeAdapter);
				}else{
					mGradeAdapter.notifyDataSetChanged();
				}
			}
		}else if(url.endsWith(InterFaceUtils.GETLEVEL_CLASS_TEACHERLEADER)){
			// The same State check as for grades: a class reply without "1" neither switches
			// levels nor refreshes the list.
			if("1".equals(mLeaderMode.mClassMap.get("State"))){
				setVisibility(CLASS);
				//已获得某年级段的所有班级信息，更新班级的adapter
				if(mClassAdapter == null){
					mClassAdapter = new LeaderClassAdapter(this, mLeaderMode.mClasses);
					mClassLv.setAdapter(mClassAdapter);
				}else{
					mClassAdapter.notifyDataSetChanged();
				}
			}
			
		}else if(url.endsWith(InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHERLEADER)){
			// The same State check applies to the student reply before the student list is shown.
			if("1".equals(mLeaderMode.mStudentMap.get("State"))){
				setVisibility(STUDENT);
				//已获得某班级全部学生的信息，更新学生的adapter
				if(mStudentAdapter == null){
					mStudentAdapter = new BooksLvTeacherParentsAdapter(this, mLeaderMode.mClassStudents);
					mStuLv.setAdapter(mStudentAdapter);
				}else{
					mStudentAdapter.notifyDataSetChanged();
				}
			}
			
		}
	}
	
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		// A back key-down steps from students to classes or from classes to grades; only on the
		// grade list does it fall through to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mCurIndex == STUDENT){
					setVisibility(CLASS);
					return false;
				}else if(mCurIndex == CLASS){
					setVisibility(GRADE);
					return false;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
