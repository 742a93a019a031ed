/*
 * Lets the user pick a student and then one of that student's teachers, and hands the chosen
 * teacher back by broadcast. On creation the student list is requested from BooksMode using the
 * credentials read from SharedPreferencesUtils. This activity is that model's response listener,
 * and OnMessageResponse shows whichever list has just arrived. Tapping a student requests its
 * teachers, and tapping a teacher broadcasts it and closes the screen. mCurIndex records which of
 * the two lists is visible, so the toolbar arrow and the back key can step back one level before
 * leaving.
 */
package com.hs.novasoft;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.adapter.BooksLvStuTeacherAdapter;
import com.hs.novasoft.adapter.BooksLvStudentAdapter;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;

import org.json.JSONException;

/**
 *	请假界面 家长或老师
 *
 */
public class FragmentLeaveActivity extends FragmentActivity implements BusinessResponse{
	/**
	 * Broadcast action that carries the chosen teacher; a receiver must register for this action
	 * and read the "parcelable" extra.
	 */
	public final static String ACTION_LEAVE_FROM_PARENTS = "ask_for_leave_from_parents";
	public static final int RESULTCODE_PARENTS = 64;
	/**
	 * The two values only need to differ: they mark which list is on screen, and the screen starts
	 * in the student state.
	 */
	private final int PARENTS = 70, TEACHERS = 80;
	private int mCurIndex = PARENTS;
	private ImageView mBackImg;
	private TextView mTitleTv;
	private ListView mStuLV, mTeacherLV;
	private BooksMode mBooksMode;
	private BooksLvStudentAdapter mStuAdapter;
	private BooksLvStuTeacherAdapter mStuTeacherAdapter;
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
		mStuLV = (ListView)findViewById(R.id.leave_parents_stu_lv);
		mTeacherLV = (ListView)findViewById(R.id.leave_stu_teacher_lv);	
		// One placeholder is attached to both lists; a list with no adapter or no rows hides
		// itself and shows the placeholder instead.
		View emptyView = findViewById(R.id.leave_empty_layout);
		mStuLV.setEmptyView(emptyView); 
		mTeacherLV.setEmptyView(emptyView); 
		
		mTitleTv.setText("\u9009\u62e9\u8bf7\u5047\u5b66\u751f");
	}
	
	private void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this){
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		// Progress 1 and the right-to-left override fix how the drawable looks, since nothing
		// changes its progress later.
		mArrowDrawable.setProgress(1);	
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		// The arrow goes back one level: on the teacher list it returns to the students, and on
		// the student list it closes the screen.
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCurIndex == PARENTS){
					FragmentLeaveActivity.this.finish();
				}else if(mCurIndex == TEACHERS){
					setVisibility(PARENTS);
				}

			}
		});
		
		// The listener is registered before the request is sent, so the reply reaches
		// OnMessageResponse.
		mBooksMode = new BooksMode(FragmentLeaveActivity.this);
		mBooksMode.addResponseListener(FragmentLeaveActivity.this);
		mBooksMode.getMyStudentList(SharedPreferencesUtils.getUserId(FragmentLeaveActivity.this),
				SharedPreferencesUtils.getMobliePhoneNum(FragmentLeaveActivity.this),
				SharedPreferencesUtils.getPassword(FragmentLeaveActivity.this));	
		
		mStuLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				// position indexes mBooksMode.mStudents directly, because the student adapter is
				// built on that same list.
				Student student = mBooksMode.mStudents.get(position);
				
				// Only this tap needs the network; when offline a toast is shown and the screen
				// stays on the student list.
				if(NetWorkUtils.isNetworkConnected(FragmentLeaveActivity.this)){
					mBooksMode.getTeachersList(SharedPreferencesUtils.getUserId(FragmentLeaveActivity.this), 
							SharedPreferencesUtils.getMobliePhoneNum(FragmentLeaveActivity.this), 
							SharedPreferencesUtils.getPassword(FragmentLeaveActivity.this), student.getStudentNo());
				}else{
					Toast.makeText(FragmentLeaveActivity.this, getResources().getString(
							R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
		mTeacherLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Teacher teacher = mBooksMode.mTeachers.get(position);

				// The chosen teacher is returned as a broadcast rather than an activity result,
				// and the screen closes right after sending it.
				Intent intent = new Intent(ACTION_LEAVE_FROM_PARENTS);
				Bundle bundle =new Bundle();
				bundle.putParcelable("parcelable", teacher);
				intent.putExtras(bundle);
				FragmentLeaveActivity.this.sendBroadcast(intent);
				
				FragmentLeaveActivity.this.finish();	
			}
		});		
	}
	
	public boolean dispatchKeyEvent(android.view.KeyEvent event) {

		// Only a back key-down on the teacher list is intercepted, and it switches to the student
		// list; every other key event, including back on the student list, goes to the default
		// handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (mCurIndex == TEACHERS){
					setVisibility(PARENTS);
					return false;
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		// One listener serves every request, so the ending of the URL decides which reply this is:
		// the student reply shows and fills the student list, and the teacher reply switches to
		// the teacher list.
		if(url.endsWith(InterFaceUtils.GET_MYSTUDENT_LIST)){
			Log.i("FragmentLeaveActivity", "GET_MYSTUDENT_LIST=="+mBooksMode.mStudents.toString());
			setVisibility(PARENTS);
			setStuAdapter();
		}else if(url.endsWith(InterFaceUtils.GET_RONGYUNFRIENT_LIST)){
			setVisibility(TEACHERS);
			setStuTeacherAdapter();
		}
	}
	
	/**
	 * mCurIndex is assigned only here, together with the title and the visible list, so the back
	 * handlers read the state that matches the screen.
	 */
	private void setVisibility(int index) {
		mCurIndex = index;
		switch (index) {
		case PARENTS:
			mTitleTv.setText("\u9009\u62e9\u8bf7\u5047\u5b66\u751f");
			mStuLV.setVisibility(View.VISIBLE);
			mTeacherLV.setVisibility(View.GONE);		
			// The shared placeholder follows the list now shown (setEmptyView updates it).
			mStuLV.setEmptyView(mStuLV.getEmptyView());
			break;
		case TEACHERS:
			mTitleTv.setText("\u9009\u62e9\u5ba1\u6279\u8001\u5e08");
			mStuLV.setVisibility(View.GONE);
			mTeacherLV.setVisibility(View.VISIBLE);
			mTeacherLV.setEmptyView(mTeacherLV.getEmptyView());
			break;
		default:
			break;
		}
	}
	
	/**
	 * The adapter is built once around mBooksMode.mStudents; later replies only call
	 * notifyDataSetChanged, so they show up only if the model refills that same list object.
	 */
	public void setStuAdapter(){
		if(mStuAdapter == null){
			mStuAdapter = new BooksLvStudentAdapter(this, mBooksMode.mStudents);
			mStuLV.setAdapter(mStuAdapter);
		}else{
			mStuAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The same create-once rule as the student adapter, applied to mBooksMode.mTeachers.
	 */
	public void setStuTeacherAdapter(){
		if(mStuTeacherAdapter == null){
			mStuTeacherAdapter = new BooksLvStuTeacherAdapter(this, mBooksMode.mTeachers);
			mTeacherLV.setAdapter(mStuTeacherAdapter);
		}else{
			mStuTeacherAdapter.notifyDataSetChanged();
		}
	}

}
