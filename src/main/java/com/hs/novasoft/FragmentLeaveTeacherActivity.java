/*
 * Lets a teacher pick a class and then a student in it, and hands the chosen student back by
 * broadcast. It reuses the activity_leave layout: the class list sits in the view that layout
 * names for students, and the student list sits in the view named for teachers. BooksMode loads
 * the classes on creation and reports each reply to OnMessageResponse. That method switches lists
 * only when the reply's "State" entry equals "1". mCurIndex tracks the visible list, so the
 * toolbar arrow and the back key step from students back to classes before closing.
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
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;

import org.json.JSONException;

/**
 *	与学生提交请假 老师端
 *
 */
public class FragmentLeaveTeacherActivity extends Activity implements BusinessResponse {
	/**
	 * Broadcast action that carries the chosen student; a receiver must register for it and read
	 * the "parcelable" extra.
	 */
	public final static String ACTION_LEAVE_FROM_TEACHER = "ask_for_leave_from_teacher";
	/**
	 * The two values only need to differ; the screen starts in the class state.
	 */
	private final int CLASS = 180, STUDENT = 190;
	private int mCurIndex = CLASS;
	private ImageView mBackImg;
	private TextView mTitleTv;
	private ListView mClassLV, mStudentLV;
	private BooksMode mBooksMode;
	private LeaderClassAdapter mClassAdapter;
	private BooksLvTeacherParentsAdapter mStudentAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_leave);
		
		findView();
		setView();
	}
	
	private void findView() {
		mBackImg = (ImageView)findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView)findViewById(R.id.toolbar_title_tv);	
		mClassLV = (ListView)findViewById(R.id.leave_parents_stu_lv);
		mStudentLV = (ListView)findViewById(R.id.leave_stu_teacher_lv);	
		// One placeholder serves both lists, and it is shown by whichever list is empty or has no
		// adapter yet.
		View emptyView = findViewById(R.id.leave_empty_layout);
		mClassLV.setEmptyView(emptyView); 
		mStudentLV.setEmptyView(emptyView); 
				
		mTitleTv.setText("\u73ed\u7ea7");
	}
	
	private void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this){
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1);	
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		// On the student list the arrow returns to the classes; on the class list it closes the
		// screen.
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurIndex == CLASS){
					FragmentLeaveTeacherActivity.this.finish();
				}else if(mCurIndex == STUDENT){
					setVisibility(CLASS);
				}

			}
		});	
		mBooksMode = new BooksMode(FragmentLeaveTeacherActivity.this);
		mBooksMode.addResponseListener(FragmentLeaveTeacherActivity.this);
		// The class request is sent right after the listener is registered, so its reply reaches
		// OnMessageResponse.
		mBooksMode.getClassInfo();

		mClassLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the class tap needs the network; when offline a toast is shown and the
				// class list stays visible.
				if(NetWorkUtils.isNetworkConnected(FragmentLeaveTeacherActivity.this)){	
					SchoolClass schoolClass = mBooksMode.mClasses.get(position);
					mBooksMode.getClassAllStudentsInfo(schoolClass.getClassId());

				}else{
					Toast.makeText(FragmentLeaveTeacherActivity.this, getResources().getString(
							R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
			    }
			}
		});

		
		mStudentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes mClassStudents directly, because the adapter wraps that list.
					// The selection is broadcast and then the screen closes.
					Teacher student = mBooksMode.mClassStudents.get(position);
					Intent intent = new Intent(ACTION_LEAVE_FROM_TEACHER);
					Bundle bundle =new Bundle();
					bundle.putParcelable("parcelable", student);
					intent.putExtras(bundle);
					FragmentLeaveTeacherActivity.this.sendBroadcast(intent); 
					FragmentLeaveTeacherActivity.this.finish();	
			}
		});
	}


	
	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		// The ending of the URL tells which request has replied; each branch acts only when its
		// own map holds State "1".
		if(url.endsWith(InterFaceUtils.GETLEVEL_CLASS_TEACHER_PUTONG)){
			if("1".equals(mBooksMode.mClassMap.get("State"))){
				setVisibility(CLASS);
				// The adapter is created once around mBooksMode.mClasses, and later replies only
				// call notifyDataSetChanged on it.
				if(mClassAdapter == null){
					mClassAdapter = new LeaderClassAdapter(FragmentLeaveTeacherActivity.this, mBooksMode.mClasses);
					mClassLV.setAdapter(mClassAdapter);
				}else{
					mClassAdapter.notifyDataSetChanged();
				}
			}
		}else if(url.endsWith(InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHER_PUTONG)){
			if("1".equals(mBooksMode.mStudentMap.get("State"))){
				setVisibility(STUDENT);
				// The student adapter follows the same create-once rule around mClassStudents.
				if(mStudentAdapter == null){
					mStudentAdapter = new BooksLvTeacherParentsAdapter(this, mBooksMode.mClassStudents);
					mStudentLV.setAdapter(mStudentAdapter);
				}else{
					mStudentAdapter.notifyDataSetChanged();
				}
			}

		}
	}
	
	/**
	 * mCurIndex is assigned only here, keeping it, the title and the visible list in step for the
	 * back handlers.
	 */
	private void setVisibility(int index) {
		mCurIndex = index;
		switch (index) {
		case CLASS:
			mTitleTv.setText("\u73ed\u7ea7");
			mClassLV.setVisibility(View.VISIBLE);
			mStudentLV.setVisibility(View.GONE);		
			break;
		case STUDENT:
			mTitleTv.setText("\u5b66\u751f");
			mClassLV.setVisibility(View.GONE);
			mStudentLV.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		// Only a back key-down on the student list is intercepted, and it returns to the classes;
		// back on the class list goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mCurIndex == STUDENT){
					setVisibility(CLASS);
					return false;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
