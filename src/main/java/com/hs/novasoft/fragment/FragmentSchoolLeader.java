/*
 * Shows a three-level drill-down for a school leader: grades, then the classes of a tapped grade,
 * then the students and parents of a tapped class, each in its own ListView with only one visible
 * at a time. Row taps ask SchoolLeaderMode for the next level. OnMessageResponse, registered as
 * its listener in onCreate, matches each reply by URL suffix, switches the visible list through
 * setVisibility, and builds or refreshes that level's adapter. The shared mCurIndex decides which
 * list the empty-view retry, the select-all checkbox, the group-message button and the back key
 * act on. The host activity must implement HomeIcomCallback, which receives level changes and
 * group-send requests.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.hs.novasoft.adapter.LeaderGradeAdapter;
import com.hs.novasoft.adapter.OnAllCheckedChangeListener;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.SchoolLeaderMode;

import org.json.JSONException;

public class FragmentSchoolLeader extends BaseFragment implements BusinessResponse {

    private static final String TAG = FragmentSchoolLeader.class.getSimpleName();
    private ListView mGradeLv,mClassLv,mStuLv;
    private LeaderGradeAdapter mGradeAdapter;
    private LeaderClassAdapter mClassAdapter;
    private BooksLvTeacherParentsAdapter mStudentAdapter;
    private SchoolLeaderMode mLeaderMode;
    private TextView mSendGroupMsgTv;
    private CheckBox mCheckBoxAll;
    private ProgressDialog mProgressDialog;
    /**
     * Level codes held in mCurIndex. They are also passed to the host through HomeIcomChanged and
     * LeaderSendGroupMsg, so it knows which level the sent ids belong to.
     */
    public static final int GRADE = 80;
    public static final int CLASS = 90;
    public static final int STUDENT = 100;
    public boolean mIsShowRadioBtn = false;
    private View mChoiceAllLayout;//全选布局
    private View empty;//空布局
    private HomeIcomCallback mHomeIcomCallback;
    /**
     * Grade name of the last tapped grade row, kept so a tap on the empty view can request that
     * grade's classes again.
     */
    private String mCurlevelName;
    /**
     * Class id of the last tapped class row, kept so the empty-view retry can request that class's
     * students again.
     */
    private String  mCurclassId;
    /**
     * Changes only in setVisibility, which runs after a reply whose State is "1". Between a row
     * tap and that reply it still names the previous level.
     */
    private int mCurIndex = GRADE;// 表示当前显示的是哪一个 默认显示的是年级
    /**
     * Created once in showToast and reused, so repeated offline taps show one toast instead of
     * queuing several.
     */
    private Toast mToast;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // HomeIcomCallback. Later code calls the callback without a null check, so the cast must
        // succeed.
        mHomeIcomCallback = (HomeIcomCallback) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is created and this fragment registered as its listener here, so both must be
        // in place before setView issues the first grade request.
        mLeaderMode = new SchoolLeaderMode(mContext);
        Log.e(TAG,"init FragmentSchoolLeader");
        mLeaderMode.addResponseListener(this);
        // The spinner is shown only before an empty-view retry. Every reply dismisses it at the
        // top of OnMessageResponse.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIcon(R.drawable.hs_logo);
        mProgressDialog.setTitle(getResources().getString(R.string.isuploading));
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragmentschoolleader;
    }
    @Override
    protected void findView(View rootView) {
        mGradeLv = (ListView) rootView.findViewById(R.id.schoolgrades_lv);
        mClassLv = (ListView) rootView.findViewById(R.id.schoolclasses_lv);
        mStuLv = (ListView) rootView.findViewById(R.id.schoolclassstudents_lv);
        mChoiceAllLayout = rootView.findViewById(R.id.fragmentleader_choice_layout);
        mCheckBoxAll = (CheckBox) rootView.findViewById(R.id.fragmentleader_choice_all_cb);
        mSendGroupMsgTv = (TextView) rootView.findViewById(R.id.fragmentleader_sendmsg_tv);
        empty = rootView.findViewById(R.id.fragmentleader_empty);
    }
    @Override
    protected void setView() {
    	// One empty view serves all three lists. setEmptyView makes a list hide itself and show
    	// this view while it has no adapter or an empty one.
    	mGradeLv.setEmptyView(empty);
    	mClassLv.setEmptyView(empty);
    	mStuLv.setEmptyView(empty);
    	// A tap on the empty view retries the load for the level now shown. For CLASS or STUDENT
    	// the retry needs a remembered grade name or class id; without one the tap does nothing.
    	empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (mCurIndex) {
				case GRADE:
					if (NetWorkUtils.isNetworkConnected(mContext)) {
						mProgressDialog.show();
						mLeaderMode.getGradeInfo();
					}else {
						showToast();
					}
					break;
				case CLASS:
					if (NetWorkUtils.isNetworkConnected(mContext)) {
						if (!TextUtils.isEmpty(mCurlevelName)) {
							mProgressDialog.show();
							mLeaderMode.getClassInfo(mCurlevelName);
						}
					}else {
						showToast();
					}
					break;
				case STUDENT:
					if (NetWorkUtils.isNetworkConnected(mContext)) {
						if (!TextUtils.isEmpty(mCurclassId)) {
							mProgressDialog.show();
							mLeaderMode.getClassAllStudentsInfo(mCurclassId);
						}
					}else {
						showToast();
					}
					break;
				}
			}
		});
    	
        // Initial load. Unlike the retries, it shows no spinner and does not check connectivity
        // first.
        mLeaderMode.getGradeInfo();
        mGradeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (NetWorkUtils.isNetworkConnected(mContext)) {
            		 // Row position indexes the model's grade list. The name is stored before the
            		 // request so an empty-view retry can repeat it.
            		 mCurlevelName = mLeaderMode.mGrades.get(position);
                     mLeaderMode.getClassInfo(mCurlevelName);
				}else {
					showToast();
				}
               
            }
        });
        mClassLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	if (NetWorkUtils.isNetworkConnected(mContext)) {
            		 // The class id is taken from the model's class list at the tapped row and
            		 // remembered for retries, as at the grade level.
            		 SchoolClass schoolClass = mLeaderMode.mClasses.get(position);
                     mCurclassId = schoolClass.getClassId();
                     mLeaderMode.getClassAllStudentsInfo(mCurclassId);
				}else {
					showToast();
				}
               
            }
        });
        mStuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// position indexes mClassStudents directly. This assumes the student adapter is backed
            	// by that list in the same order.
            	Teacher teacher = mLeaderMode.mClassStudents.get(position);
                // Opens the parent's profile with their app user id, a title from format_parents
                // filled with the student's name, and the parent's mobile number.
                Intent intent = new Intent(getActivity(),PersonInfoActivity.class);
                intent.putExtra(PersonInfoActivity.KEY_USEID, teacher.getStudentAppUserId());
                String format = String.format(getResources().getString(R.string.format_parents), teacher.getStudentName());
                intent.putExtra(PersonInfoActivity.KEY_TITLE, format);
                intent.putExtra(PersonInfoActivity.KEY_TEL, teacher.getStudentAppUserMobile());
                startActivity(intent);
            }
        });
        mCheckBoxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this click listener runs, the box has already toggled, so isChecked
                // gives the new state. When it is checked, every row of the current level is
                // checked, or a "no selectable items" toast appears if that level's list is empty.
                if (mCheckBoxAll.isChecked()){
                    switch (mCurIndex){
                    case GRADE:
                    	if (mLeaderMode.mGrades.size()>0) {
                    		mGradeAdapter.setAllCbStates(true);
						}else{
							  Toast.makeText(mContext, "没有可选项", Toast.LENGTH_SHORT).show();
						}
                    	
                    	break;
                    case CLASS:
                    	if (mLeaderMode.mClasses.size()>0) {
                    	mClassAdapter.setAllCbStates(true);
                    	}else{
                    		  Toast.makeText(mContext, "没有可选项", Toast.LENGTH_SHORT).show();
						}
                    	break;
                    case STUDENT:
                    	if (mLeaderMode.mClassStudents.size()>0) {
                    		mStudentAdapter.setAllCbStates(true);	
						}else{
							 Toast.makeText(mContext, "没有可选项", Toast.LENGTH_SHORT).show();
						}
                    	
                    	break;
                    default:
                        break;
                }
                }else{
                    // Unchecking clears every row of the current level. It is skipped when that
                    // level's list is empty.
                    switch (mCurIndex){
                    case GRADE:
                    	if (mLeaderMode.mGrades.size()>0) {
                    		 mGradeAdapter.setAllCbStates(false); 
                    	}
                    	break;
                    case CLASS:
                    	if (mLeaderMode.mClasses.size()>0) {
                    		  mClassAdapter.setAllCbStates(false);
                    	}
                    	break;
                    case STUDENT:
                    	if (mLeaderMode.mClassStudents.size()>0) {
    						mStudentAdapter.setAllCbStates(false);
                    	}
                        	break;
                    default:
                        break;
                }
                }
            }
        });
        mSendGroupMsgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current level's adapter joins the checked items into one string, which goes
                // to the host with the level code. An empty string means nothing is checked, so
                // the user is asked to pick a grade, class or parent instead. If that level was
                // never loaded (null adapter), nothing happens.
                switch (mCurIndex) {
                    case GRADE:
                        if (mGradeAdapter != null) {
                            String leveNames = mGradeAdapter.getCheckedGrade();
                            Log.e(TAG,"leveNames:"+leveNames);
                            if (!TextUtils.isEmpty(leveNames)) {
                                mHomeIcomCallback.LeaderSendGroupMsg(GRADE, leveNames);
                            }else {
                                Toast.makeText(getActivity(), "请选择年级", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case CLASS:
                        if (mClassAdapter != null) {
                            String classIds = mClassAdapter.getCheckedClassId();
                            Log.e(TAG,"classIds:"+classIds);
                            if (!TextUtils.isEmpty(classIds)) {
                                mHomeIcomCallback.LeaderSendGroupMsg(CLASS, classIds);
                            }else {
                                Toast.makeText(getActivity(), "请选择班级", Toast.LENGTH_SHORT).show();
                            }
                        }

                        break;
                    case STUDENT:
                        if (mStudentAdapter != null) {
                            String studentNos = mStudentAdapter.getCheckedStudentNo();
                            Log.e(TAG,"studentNos:"+studentNos);
                            if (!TextUtils.isEmpty(studentNos)) {
                                mHomeIcomCallback.LeaderSendGroupMsg(STUDENT, studentNos);
                            }else {
                                Toast.makeText(getActivity(), "请选择家长", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 显示或隐藏当前列表的选择框，隐藏时清除已选状态
     * */
    public void showAdpterRadioBtn(boolean isShow){
        // Only the current level's adapter is toggled; the other levels keep their box visibility
        // and checks. The select-all bar becomes visible even when the list is empty.
        if(isShow){
            mChoiceAllLayout.setVisibility(View.VISIBLE);
            switch (mCurIndex) {
                case GRADE:
                	if (mGradeAdapter != null && mLeaderMode.mGrades.size()>0) {
                		mGradeAdapter.setShow(isShow);
					}
                    break;
                case CLASS:
                	if (mClassAdapter != null&& mLeaderMode.mClasses.size()>0) {
                		 mClassAdapter.setShow(isShow);	
					}
                  
                    break;
                case STUDENT:
                	if (mStudentAdapter != null && mLeaderMode.mClassStudents.size()>0) {
                		mStudentAdapter.setShow(isShow);
					}
                    
                    break;
                default:
                    break;
            }
        }else{
            mChoiceAllLayout.setVisibility(View.GONE);
            switch (mCurIndex){
                case GRADE:
                	if (mGradeAdapter != null  && mLeaderMode.mGrades.size()>0) {
                		 // Checks are cleared before the boxes are hidden, so hidden rows carry no
                		 // selection into a later send.
                		 mGradeAdapter.clealState();
                         mGradeAdapter.setShow(isShow);
					}
                    break;
                case CLASS:
                	if (mClassAdapter != null  && mLeaderMode.mClasses.size()>0) {
                		  mClassAdapter.clealState();
                          mClassAdapter.setShow(isShow);	
					}
                  
                    break;
                case STUDENT:
                	if (mStudentAdapter != null  && mLeaderMode.mClassStudents.size()>0) {
                		mStudentAdapter.clealState();
                        mStudentAdapter.setShow(isShow);
					}
                   
                    break;
                default:
                    break;
            }
            // setChecked does not fire the checkbox's OnClickListener, so resetting it here does
            // not run the select-all handler.
            mCheckBoxAll.setChecked(false);
        }
    }


    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
    	// The spinner is dismissed first, whatever the URL or result. A reply whose State is not
    	// "1" then leaves the visible list and mCurIndex unchanged.
    	if (mProgressDialog.isShowing()) {
    		mProgressDialog.dismiss();
		}
        if (url.endsWith(InterFaceUtils.GETlEVEL_GRADE_TEACHERLEADER)){//获取年级
            if ("1".equals(mLeaderMode.mGradeMap.get("State"))){
                Log.e(TAG,"-------LeaderGradeAdapter---------" + mLeaderMode.mGrades.toString());
                setVisibility(GRADE);
                // The adapter is built once around the model's grade list, and later replies only
                // call notifyDataSetChanged. Its listener ticks or unticks select-all when
                // single-row checks make the whole list checked or not.
                if (mGradeAdapter == null){
                    mGradeAdapter = new LeaderGradeAdapter(mContext, mLeaderMode.mGrades,new OnAllCheckedChangeListener() {
                        @Override
                        public void isAllChecked(boolean isAllChecked) {
                            mCheckBoxAll.setChecked(isAllChecked);
                        }
                    });
                    mGradeLv.setAdapter(mGradeAdapter);
                }else {
                    mGradeAdapter.notifyDataSetChanged();
                }
                Log.e(TAG,"-------LeaderGradeAdapter---end------");
            }
        }else if (url.endsWith(InterFaceUtils.GETLEVEL_CLASS_TEACHERLEADER)){//获取班级
            if ("1".equals(mLeaderMode.mClassMap.get("State"))){
                setVisibility(CLASS);
                if (mClassAdapter == null){
                    // Same build-once-then-refresh pattern as the grade adapter, for the model's
                    // class list.
                    mClassAdapter = new LeaderClassAdapter(mContext,mLeaderMode.mClasses,new OnAllCheckedChangeListener() {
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
        }else if (url.endsWith(InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHERLEADER)){//获取学生家长
            if ("1".equals(mLeaderMode.mStudentMap.get("State"))){
                setVisibility(STUDENT);
                if (mStudentAdapter == null){
                    // Same pattern for the student list. The row-tap handler reads mClassStudents
                    // by position, so that list and this adapter are expected to hold the same
                    // rows.
                    mStudentAdapter = new BooksLvTeacherParentsAdapter(mContext, mLeaderMode.mClassStudents,new OnAllCheckedChangeListener() {
                    @Override
                    public void isAllChecked(boolean isAllChecked) {
                        mCheckBoxAll.setChecked(isAllChecked);
                    }
                        
                    });
                    mStuLv.setAdapter(mStudentAdapter);
                }else {
                    mStudentAdapter.notifyDataSetChanged();
                }
                // After the student list is shown, each parent with an app user id becomes a
                // UseInfo holding the id, a display name and a portrait, and is saved.
                for (Teacher teacher : mLeaderMode.mClassStudents) {//家长
    				// A student whose parent has no app user id (empty or missing) has no chat
    				// profile to save.
    				if (teacher != null && !TextUtils.isEmpty(teacher.getStudentAppUserId())) {
    					UseInfo useInfo = new UseInfo();
    					useInfo.useId = teacher.getStudentAppUserId();
    					// useId is the parent's numeric app user id.
    					useInfo.id = Long.parseLong(useInfo.useId);
    					// Same format_parents title as the profile screen opened from a row tap,
    					// so the saved name matches that title.
    					String format = String.format(getResources().getString(R.string.format_parents), teacher.getStudentName());
    					useInfo.name = format;
    					useInfo.portraitUri = teacher.getStudentAppUserTouXiang();
    					useInfo.save();
    				}
    			}
            }
        }
    }
    /** 设置可见*/
    private void setVisibility(int currindex){
        // Records the level and tells the host, then shows that level's list and hides the other
        // two. A value other than the three codes only updates mCurIndex and notifies the host.
        mCurIndex = currindex;
        mHomeIcomCallback.HomeIcomChanged(mCurIndex);
        switch (mCurIndex){
            case GRADE:
                mGradeLv.setVisibility(View.VISIBLE);
                mClassLv.setVisibility(View.GONE);
                mStuLv.setVisibility(View.GONE);
                // The shared empty view follows the list now shown (setEmptyView updates it).
                mGradeLv.setEmptyView(empty);
                break;
            case CLASS:
                mGradeLv.setVisibility(View.GONE);
                mClassLv.setVisibility(View.VISIBLE);
                mStuLv.setVisibility(View.GONE);
                mClassLv.setEmptyView(empty);
                break;
            case STUDENT:
                mGradeLv.setVisibility(View.GONE);
                mClassLv.setVisibility(View.GONE);
                mStuLv.setVisibility(View.VISIBLE);
                mStuLv.setEmptyView(empty);
                break;
        }
    }
    /**
     * The back key steps up one level: STUDENT to CLASS, CLASS to GRADE, and it returns true so
     * the caller can treat the key as consumed. At GRADE, for other keys, or for ACTION_UP, it
     * returns false. No request is made; the earlier list shows whatever its adapter already
     * holds.
     */
    public boolean OnBackKeyDown(KeyEvent event){
        boolean handled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            if (mCurIndex != GRADE){
                if (mCurIndex == CLASS){
                    setVisibility(GRADE);
                    handled = true;
                }else if (mCurIndex == STUDENT){
                    setVisibility(CLASS);
                    handled = true;
                }
            }
        }
        return handled;
    }
	private void showToast() {
		// Lazily built on the first offline tap from the error_internet_interruption string and
		// shown again on later calls.
		if (mToast == null) {
			mToast = Toast.makeText(mContext,
					getResources().getString(
							R.string.error_internet_interruption),
					Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
