/*
 * Shows a teacher's contact book in two levels: the teacher's classes and, after a class is
 * tapped, that class's students, where tapping a student opens the parent's profile page. A
 * BooksMode model fetches both lists and reports through OnMessageResponse. That method acts only
 * when the response map's State is "1"; it then shows the matching list and builds or refreshes
 * its adapter. mCurIndex names the visible page. The select-all box, the group-message button,
 * showAdpterRadioBtn and OnBackKeyDown all branch on it, so each acts on whichever list is
 * showing. Checked class ids or student numbers are handed to the host activity through
 * HomeIcomCallback.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.Interface.HomeIcomCallback;
import com.hs.novasoft.PersonInfoActivity;
import com.hs.novasoft.R;
import com.hs.novasoft.adapter.BooksLvTeacherParentsAdapter;
import com.hs.novasoft.adapter.LeaderClassAdapter;
import com.hs.novasoft.adapter.OnAllCheckedChangeListener;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;
import com.hs.novasoft.model.BooksMode;
import com.hs.novasoft.model.BusinessResponse;

import org.json.JSONException;

public class FragmentBooksTeacher extends BaseFragment implements BusinessResponse {
	
	protected static final String TAG = FragmentBooksTeacher.class.getSimpleName();
	private ListView mClassLv;
	private ListView mStuLv;
	private BooksMode mBooksMode;
	private BooksLvTeacherParentsAdapter mStuTeacherAdapter;

	/**
	 * Page codes kept in mCurIndex and sent to the host through HomeIcomChanged and
	 * TeacherSendGroupMsg; setVisibility maps 120 to the class list and 130 to the student list.
	 */
	public static final int CLASS=120;
	public static final int STUDENT=130;
	private int mCurIndex = CLASS;
	private HomeIcomCallback mHomeIcomCallback;
	private LeaderClassAdapter mClassAdapter;
	/**
	 * Id of the class last tapped, set just before its students are requested.
	 */
	private String mCurclassId;
	/**
	 * Backs the student list built in OnMessageResponse; mStuTeacherAdapter is a separate adapter
	 * that only setTeacherAdapter creates.
	 */
	private BooksLvTeacherParentsAdapter mStudentAdapter;
	
	// 学生选择框视图
	private View mChoiceAllLayout;
	private CheckBox mCheckBoxAll;
	private TextView mSendGroupMsgTv;
	/**
	 * Created lazily once, so repeated offline taps reuse one Toast instead of stacking new ones.
	 */
	private Toast mToast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement HomeIcomCallback; page changes
		// and group sends both call through it.
		mHomeIcomCallback = (HomeIcomCallback) activity;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBooksMode = new BooksMode(mContext);
		mBooksMode.addResponseListener(this);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.activity_book_teacher;
	}

	@Override
	protected void findView(View view) {
		mClassLv = (ListView) view.findViewById(R.id.books_teacher_class_lv);
		mStuLv = (ListView) view.findViewById(R.id.books_teacher_stu_lv);
		mChoiceAllLayout = view.findViewById(R.id.fragmentteacher_choice_layout);
		mCheckBoxAll = (CheckBox)view.findViewById(R.id.fragmentteacher_choice_all_cb);
		mSendGroupMsgTv = (TextView)view.findViewById(R.id.fragmentteacher_sendmsg_tv);
	}
	
	@Override
	protected void setView() {
		// 点击班级跳到学生界面
		mClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (NetWorkUtils.isNetworkConnected(mContext)) {
					// Offline taps never read the list; online, the view switches to students only
					// when the response arrives.
					SchoolClass schoolClass = mBooksMode.mClasses.get(position);
					mCurclassId = schoolClass.getClassId();
					mBooksMode.getClassAllStudentsInfo(mCurclassId);
		        } else {

		        	showToast();

				}
				
			}
		});
		// 点击学生跳到家长界面
		mStuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// mClassStudents holds Teacher objects. Parent details are read from their student
				// fields.
				Teacher teacher = mBooksMode.mClassStudents.get(position);
				// A null entry is logged and ignored rather than opening an empty profile.
				if(teacher==null){
					Log.e(TAG, "mStuLv.setOnItemClickListener:teacher==null");
					return;
				}else{
					Log.e(TAG, "mStuLv.setOnItemClickListener:teacher!=null");
				}
				Intent intent = new Intent(getActivity(),PersonInfoActivity.class);
				intent.putExtra(PersonInfoActivity.KEY_USEID, teacher.getStudentAppUserId());
				// The title applies the parents' label format to the student's name, the same text
				// later saved as the UseInfo name.
				intent.putExtra(PersonInfoActivity.KEY_TITLE, String.format(getResources().getString(R.string.format_parents),teacher.getStudentName()));
				intent.putExtra(PersonInfoActivity.KEY_TEL, teacher.getStudentAppUserMobile());
				startActivity(intent);
			}
		});
		// The class list request is sent once the listeners are set; its response shows the class
		// page.
		mBooksMode.getClassInfo();
		
		// A click listener fires only on user taps, so the adapters' isAllChecked callbacks can
		// call setChecked without re-running this. Checking selects every row of the visible list,
		// or shows a toast if it is empty. Unchecking clears them.
		mCheckBoxAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCheckBoxAll.isChecked()) {
					switch (mCurIndex) {
					case CLASS:
						if (mBooksMode.mClasses.size()>0) {
							mClassAdapter.setAllCbStates(true);
						}else {
							Toast.makeText(mContext, "没有可选项", Toast.LENGTH_SHORT).show();
						}
						break;
					case STUDENT:
						if (mBooksMode.mClassStudents.size()>0) {
							mStudentAdapter.setAllCbStates(true);
						}else {
							Toast.makeText(mContext, "没有可选项", Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}else {
					switch (mCurIndex) {
					case CLASS:
						if (mBooksMode.mClasses.size()>0) {
							mClassAdapter.setAllCbStates(false);
						}
						break;
					case STUDENT:
						if (mBooksMode.mClassStudents.size()>0) {
							mStudentAdapter.setAllCbStates(false);
						}
						break;
					default:
						break;
					}
				}
				
			}
			
		});
		
		// Hands the checked ids of the visible page to the host as one string. An empty selection
		// shows a hint instead, and nothing happens before that page's adapter exists.
		mSendGroupMsgTv.setOnClickListener(new View. OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mCurIndex) {
				case CLASS:
					if (mClassAdapter!=null) {
						String classIds = mClassAdapter.getCheckedClassId();
						Log.e(TAG,"classIds:"+classIds);
						if (TextUtils.isEmpty(classIds)) {
							Toast.makeText(getActivity(), "请选择班级", Toast.LENGTH_SHORT).show();
						}else{

							mHomeIcomCallback.TeacherSendGroupMsg(CLASS, classIds);

						}
					}
					
					break;
				case STUDENT:
					if (mStudentAdapter!=null) {
						String studentNos = mStudentAdapter.getCheckedStudentNo();
						Log.e(TAG,"studentNos:"+studentNos);
						if (TextUtils.isEmpty(studentNos)) {
							Toast.makeText(getActivity(), "请选择家长", Toast.LENGTH_SHORT).show();
						}else{

							mHomeIcomCallback.TeacherSendGroupMsg(STUDENT, studentNos);
						}
					}
					
					break;
				default:
					break;
				} 
				
			}
		});
		
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
		if (url.endsWith(InterFaceUtils.GETLEVEL_CLASS_TEACHER_PUTONG)) {
			// Any State other than "1" leaves the page and adapter unchanged. The adapter is built
			// once, and its callback mirrors onto the select-all box whether every row is checked.
			if ("1".equals(mBooksMode.mClassMap.get("State"))) {
				setVisibility(CLASS);
				// 有班级   
				if (mClassAdapter==null) {
					mClassAdapter = new LeaderClassAdapter(mContext, mBooksMode.mClasses,new OnAllCheckedChangeListener() {
						@Override
						public void isAllChecked(boolean isAllChecked) {
							mCheckBoxAll.setChecked(isAllChecked);
						}
					});
					mClassLv.setAdapter(mClassAdapter);
				}else {
					mClassAdapter.notifyDataSetChanged();
				}
			} 
		}
		else if (url.endsWith(InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHER_PUTONG)) {
			// Same State check and build-once adapter as the class branch, here over
			// mBooksMode.mClassStudents.
			if ("1".equals(mBooksMode.mStudentMap.get("State"))) {
				setVisibility(STUDENT);
				if (mStudentAdapter==null) {
					mStudentAdapter = new BooksLvTeacherParentsAdapter(mContext, mBooksMode.mClassStudents,new OnAllCheckedChangeListener() {
						@Override
						public void isAllChecked(boolean isAllChecked) {
							mCheckBoxAll.setChecked(isAllChecked);
						}
					});
					mStuLv.setAdapter(mStudentAdapter);
				}else {
					mStudentAdapter.notifyDataSetChanged();
				}
				
				// There is no transaction here, so each save is its own write. A student whose
				// parent has no app user id (empty or missing) has no chat profile to save.
				for (Teacher t : mBooksMode.mClassStudents) {
					if (t != null && !TextUtils.isEmpty(t.getStudentAppUserId())) {
						UseInfo u = new UseInfo();
						u.useId = t.getStudentAppUserId();
						// A non-numeric id makes parseLong throw NumberFormatException, which ends
						// the loop; profiles saved before it stay saved.
						u.id = Long.parseLong(u.useId);
						u.name = String.format(getResources().getString(R.string.format_parents),t.getStudentName());
						u.portraitUri = t.getStudentAppUserTouXiang();
						u.save();
					}
				}
			}
		}
		
	}
	
	/**
	 * Records the page and notifies the host before toggling the lists. An unknown index changes
	 * neither view.
	 */
	private void setVisibility(int index) {
		mCurIndex = index;
		mHomeIcomCallback.HomeIcomChanged(mCurIndex);
		
		switch (index) {
		case CLASS:
			mClassLv.setVisibility(View.VISIBLE);
			mStuLv.setVisibility(View.GONE);
			break;
		case STUDENT:
			mClassLv.setVisibility(View.GONE);
			mStuLv.setVisibility(View.VISIBLE);
			break;
		}
	
	}
	
	/**
	 * 展示checkbox
	 * @param isShow 是否展示
	 */
	public void showAdpterRadioBtn(boolean isShow){
		// Showing turns on the select-all bar and the checkboxes of the visible page's adapter.
		// Hiding also clears that adapter's checked state and unticks select-all, so the next show
		// starts with nothing selected. Only the current page's adapter is touched, and an empty
		// list is skipped.
		if(isShow){//展示checkbox
			mChoiceAllLayout.setVisibility(View.VISIBLE);
			switch (mCurIndex) {
			case CLASS:
				if (mClassAdapter!=null && mBooksMode.mClasses.size()>0) {
					mClassAdapter.setShow(isShow);
				}
				break;
			case STUDENT:
				if (mStudentAdapter!=null && mBooksMode.mClassStudents.size()>0) {
					mStudentAdapter.setShow(isShow);
				}
				break;
			default:
				break;
			}
		}else{
			// 隐藏选择布局
			mChoiceAllLayout.setVisibility(View.GONE);
			switch (mCurIndex) {
			case CLASS:
				if (mClassAdapter!=null && mBooksMode.mClasses.size()>0) {
					mClassAdapter.clealState();
					mClassAdapter.setShow(isShow);
				}
				break;
			case STUDENT:
				if (mStudentAdapter!=null && mBooksMode.mClassStudents.size()>0) {
					mStudentAdapter.clealState();
					mStudentAdapter.setShow(isShow);
				}
				break;
			default:
				break;
			}
			// 取消选中状态
			mCheckBoxAll.setChecked(false);
		}
		
	}
	
	/**
	 * Puts an adapter over mBooksMode.mTeachers onto the student list view on the first call;
	 * later calls only notify it and do not reattach it.
	 */
	public void setTeacherAdapter() {
		if (mStuTeacherAdapter == null) {
			mStuTeacherAdapter = new BooksLvTeacherParentsAdapter(mContext, mBooksMode.mTeachers);
			mStuLv.setAdapter(mStuTeacherAdapter);
		} else {
			mStuTeacherAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 显示网络中断的toast提示
	 */
	private void showToast() {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, getResources().getString(R.string.error_internet_interruption),
					Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * Returns true only when the press went from students back to classes. On the class page, for
	 * key-up events or for other keys it returns false so the caller handles back.
	 */
	public boolean OnBackKeyDown(KeyEvent event) {
		boolean isBackup = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurIndex == CLASS) {
          
			} else if (mCurIndex == STUDENT){
				setVisibility(CLASS);
				isBackup = true;
			}
		}
		return isBackup;
	}
}
