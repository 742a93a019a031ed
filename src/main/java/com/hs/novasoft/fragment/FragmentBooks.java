/*
 * Shows a two-level contact book: the user's students and, after one is tapped, that student's
 * teachers, where tapping a teacher opens their profile page. A BooksMode created in onCreate
 * fetches each list and reports back through OnMessageResponse. That method tells the two requests
 * apart by URL suffix, shows the matching list and caches its rows in the ActiveAndroid database.
 * mCurIndex records which list is showing. setVisibility keeps it, both list views and the host
 * activity's callback in step, and OnBackKeyDown reads it to step back from teachers to students.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.Interface.HomeIcomCallback;
import com.hs.novasoft.PersonInfoActivity;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.BooksLvStuTeacherAdapter;
import com.hs.novasoft.adapter.BooksLvStudentAdapter;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;

import org.json.JSONException;

public class FragmentBooks extends BaseFragment implements BusinessResponse {

	/**
	 * Page codes kept in mCurIndex and passed to the host through HomeIcomChanged; setVisibility
	 * maps 50 to the student list and 60 to the teacher list.
	 */
	public static final int PARENTS = 50;
	public static final int TEACHERS = 60;
	private BooksMode mBooksMode;
	private ListView mStudentListView;
	private ListView mTeacherListView;
	private BooksLvStudentAdapter mStuAdapter;
	private BooksLvStuTeacherAdapter mStuTeacherAdapter;
	/**
	 * Starts on the student page, so a back press before any response is not consumed.
	 */
	private int mCurIndex = PARENTS;
	private HomeIcomCallback mHomeIcomCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement HomeIcomCallback;
		// setVisibility calls through this reference on every page change.
		mHomeIcomCallback = (HomeIcomCallback) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBooksMode = new BooksMode(mContext);
		// Registering here routes every BooksMode response for this model into OnMessageResponse.
		mBooksMode.addResponseListener(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_books;
	}

	@Override
	protected void findView(View view) {
		mStudentListView = (ListView) view.findViewById(R.id.fragment_books_student_swipemenulv);
		mTeacherListView = (ListView) view.findViewById(R.id.fragment_books_teacher_swipemenulv);
		// The student list request starts as soon as the views are found, using the stored user
		// id, phone number and password.
		mBooksMode.getMyStudentList(SharedPreferencesUtils.getUserId(getActivity()), 
				SharedPreferencesUtils.getMobliePhoneNum(getActivity()),
				SharedPreferencesUtils.getPassword(getActivity()));
	}

	@Override
	protected void setView() {

		mStudentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mBooksMode.mStudents directly, the same list object the adapter
				// was built on in setStuAdapter.
				Student student = mBooksMode.mStudents.get(position);
				if(NetWorkUtils.isNetworkConnected(mContext)){
					// Only requests the tapped student's teachers; the switch to the teacher list
					// happens later, when the response arrives.
					mBooksMode.getTeachersList(SharedPreferencesUtils.getUserId(mContext), 
							SharedPreferencesUtils.getMobliePhoneNum(mContext), SharedPreferencesUtils.getPassword(mContext),student.getStudentNo());
				}else {
					Toast.makeText(mContext, getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		mTeacherListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Teacher teacher = mBooksMode.mTeachers.get(position);
				Log.e("聊天", teacher.toString());
				Intent intent = new Intent(getActivity(),PersonInfoActivity.class);
				intent.putExtra(PersonInfoActivity.KEY_USEID, teacher.getTeacherAppUserId());
				intent.putExtra(PersonInfoActivity.KEY_TITLE, teacher.getTeacherName());
				intent.putExtra(PersonInfoActivity.KEY_TEL, teacher.getTeacherAppUserMobile());
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
		// Requests are matched by the end of the URL; a response for any other URL is ignored.
		if (url.endsWith(InterFaceUtils.GET_MYSTUDENT_LIST)) {
			// 获取到StudentAdapter 展示出来
			setVisibility(PARENTS);
			setStuAdapter();
			// The whole batch runs in one transaction that commits only if
			// setTransactionSuccessful is reached; an exception in the loop makes endTransaction
			// roll back every change.
			ActiveAndroid.beginTransaction();
			try {
				for (Student stu : mBooksMode.mStudents) {
					if (stu != null) {
						// Upsert keyed on StudentNo: an existing row only gets its avatar updated,
						// and other fields keep their first saved values; a new student is
						// inserted whole. Null entries are skipped.
						boolean exists = new Select().from(Student.class)
								.where("StudentNo=?", stu.getStudentNo()).exists();
						if (exists) {
							// 查询到就更新头像
							new Update(Student.class).set("AppUserTouXiang=?", stu.getAppUserTouXiang())
							.where("StudentNo=?", stu.getStudentNo())
							.execute();
						} else {
							stu.save();
						}
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
				
		} 
		else if (url.endsWith(InterFaceUtils.GET_RONGYUNFRIENT_LIST)) {
			// 获取到TeacherAdapter 展示出来
			setVisibility(TEACHERS);
			setStuTeacherAdapter();
			ActiveAndroid.beginTransaction();
			try {
				for (Teacher teacher : mBooksMode.mTeachers) {
					if (teacher != null) {
						// Each teacher is also stored as a UseInfo chat profile. Long.parseLong
						// throws NumberFormatException for a null or non-numeric app user id,
						// which rolls back this transaction and skips the teacher upsert below.
						UseInfo u = new UseInfo();
						u.useId = teacher.getTeacherAppUserId();
						u.id = Long.parseLong(u.useId);
						u.name = teacher.getTeacherName();
						u.portraitUri = teacher.getTeacherAppUserTouXiang();
						u.save();
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
			
			// A separate transaction, so a failure here does not undo the UseInfo rows already
			// committed. A teacher matched by TeacherId gets only its name and avatar updated;
			// others are inserted.
			ActiveAndroid.beginTransaction();
			try {
				for (Teacher teacher : mBooksMode.mTeachers) {
					if (teacher != null) {
						boolean exists = new Select().from(Teacher.class).where("TeacherId=?", teacher.getTeacherId()).exists();
						if (exists) {
							Log.e("------------", "Teacher  id="+teacher.getTeacherId()+",exists");
							new Update(Teacher.class).set("TeacherName=?,TeacherAppUserTouXiang=?",
									teacher.getTeacherName(),
									teacher.getTeacherAppUserTouXiang()).where("TeacherId=?", teacher.getTeacherId())
									.execute();
						} else {
							Log.e("------------", "Teacher  id="+teacher.getTeacherId()+",not exists");
							teacher.save();
						}
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}
	}

	/**
	 * The adapter is built once over mBooksMode.mTeachers and afterwards only notified, so new
	 * data shows only if the model refills that same list object.
	 */
	public void setStuTeacherAdapter() {
		if (mStuTeacherAdapter == null) {
			Log.e("BooksLvStuTeacherAdapter","init");
			mStuTeacherAdapter = new BooksLvStuTeacherAdapter(mContext, mBooksMode.mTeachers);
			mTeacherListView.setAdapter(mStuTeacherAdapter);
		} else {
			Log.e("BooksLvStuTeacherAdapter","notifyDataSetChanged");
			mStuTeacherAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same build-once-then-notify pattern over mBooksMode.mStudents.
	 */
	public void setStuAdapter() {
		if (mStuAdapter == null) {
			Log.e("BooksLvStudentAdapter","init");
			mStuAdapter = new BooksLvStudentAdapter(mContext, mBooksMode.mStudents);
			mStudentListView.setAdapter(mStuAdapter);
		} else {
			Log.e("BooksLvStudentAdapter","notifyDataSetChanged");
			mStuAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 判断当前页，教师列表可见时将其隐藏
	 * @return 是否隐藏了教师列表
	 */
	public boolean isHideTeacherLv(){
		boolean hide = false;
		if(mTeacherListView!=null && mTeacherListView.getVisibility()==View.VISIBLE){
			mStudentListView.setVisibility(View.VISIBLE);
			mTeacherListView.setVisibility(View.INVISIBLE);
			hide = true;
		}
		return hide;
	}
	
	/**
	 * Returns true only when the press moved from the teacher list back to the student list. On
	 * the student page, for key-up events or for other keys it returns false, leaving the caller
	 * to handle back.
	 */
	public boolean OnBackKeyDown(KeyEvent event) {
		boolean isBackup = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurIndex == PARENTS) {
          
			} else if (mCurIndex == TEACHERS){
				setVisibility(PARENTS);
				isBackup = true;
			}
		}
		return isBackup;
	}

	/**
	 * An index other than the two codes still updates mCurIndex and notifies the host, but leaves
	 * both list views unchanged.
	 */
	private void setVisibility(int index) {
		mCurIndex = index;
		mHomeIcomCallback.HomeIcomChanged(mCurIndex);
		switch (index) {
		case PARENTS:
			mStudentListView.setVisibility(View.VISIBLE);
			mTeacherListView.setVisibility(View.GONE);
			break;
		case TEACHERS:
			mStudentListView.setVisibility(View.GONE);
			mTeacherListView.setVisibility(View.VISIBLE);
			break;
		}
	}
	


}
