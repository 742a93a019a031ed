/*
 * Collects a student leave request and sends it to the server for the signed-in parent or teacher.
 * Tapping the student label opens a contact picker activity, chosen by role and teacher position.
 * That picker reports back through a broadcast caught by LeaveBroadcastReceiver, which fills
 * mLeaveTeacher and the two name labels. The two time labels open date dialogs whose callbacks
 * store startCalendar and endCalendar. The toolbar button validates this shared state and calls
 * LeaveMode. OnMessageResponse then reads the mode's result map, shows the server message and, on
 * success, asks the leave history to refresh and closes the screen.
 */
package com.hs.novasoft.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.FragmentLeaveActivity;
import com.hs.novasoft.FragmentLeaveLeaderActivity;
import com.hs.novasoft.FragmentLeaveTeacherActivity;
import com.hs.novasoft.R;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.LeaveMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;

/**
 * 请假申请提交
 * 家长，老师在各自界面点击【学生姓名】进入相应界面，点击联系人，返回学生和老师姓名
 */
@SuppressLint("SimpleDateFormat")
public class FragmentStuLeaveCommint extends BaseFragment implements View.OnClickListener, BusinessResponse {

    /**
     * Read once in onCreate. It picks both the contact picker and the submit call. A role other
     * than PARENTS or TEACHER makes the student label and the submit button do nothing after
     * validation.
     */
    private int mRoleId;//角色Id
    private ImageView mBackImg;
    private TextView mTitleTv;
    private Button mLeaveCommitBtn;

    private TextView mStuName, mTeacherName; //左边：用户名显示，右边：老师名显示
    /**
     * Set only by the broadcast receiver. It carries both the student and the teacher of the
     * chosen contact. Submit refuses while it is null.
     */
    private Teacher mLeaveTeacher;
    /**
     * Checked only when the role is TEACHER, against SCHOOL_LEADER and SCHOOL_TEACHER; any other
     * position opens no picker.
     */
    private String mTeacherPostionId;
    private EditText mLeaveContentEd; // 请假原因
    private TextView mStartTime, mEndTime;  // 请假开始时间/结束时间
    /**
     * Fourteen digits with no separators, year first, so 14:30:00 on a day ends in "143000"; both
     * start and end are sent in this form.
     */
    private SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss");//提交到服务器格式
    /**
     * Shows no year or seconds, so the labels are for display only; the full value stays in the
     * Calendar fields.
     */
    private SimpleDateFormat showFormat = new SimpleDateFormat("MM月dd日   HH:mm");//显示格式

    /**
     * Both calendars stay null until their dialog callback fires; submit checks them for null
     * before formatting.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;
    private LeaveMode mLeaveMode;

    /**
     * Lives from onCreate to onDestroy, so a pick made while the picker activity is in front still
     * reaches this fragment.
     */
    private LeaveBroadcastReceiver mReceiver;

    @Override
    protected int getLayoutID() {
        return R.layout.fragmentleavecommit;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoleId = SharedPreferencesUtils.getRoleId(mContext);
        mTeacherPostionId = SharedPreferencesUtils.getTeacherPositionId(mContext);
        mLeaveMode = new LeaveMode(mContext);
        // Without this listener OnMessageResponse never runs; it is removed again in onDestroy.
        mLeaveMode.addResponseListener(this);

        // One filter holds all three picker actions, so whichever picker was opened can report
        // back here.
        IntentFilter filter = new IntentFilter();
        filter.addAction(FragmentLeaveActivity.ACTION_LEAVE_FROM_PARENTS);
        filter.addAction(FragmentLeaveTeacherActivity.ACTION_LEAVE_FROM_TEACHER);
        filter.addAction(FragmentLeaveLeaderActivity.ACTION_LEAVE_FROM_LEADER);
        mReceiver = new LeaveBroadcastReceiver();
        // Registered on the hosting activity, so onDestroy must unregister it from that same
        // activity.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    protected void findView(View rootView) {
        mBackImg = (ImageView) rootView.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) rootView.findViewById(R.id.toolbar_title_tv);
        mLeaveCommitBtn = (Button) rootView.findViewById(R.id.toolbar_right_btn);
        mStuName = (TextView) rootView.findViewById(R.id.leave_commit_stuName);// 假条  左上角
        // Only the student label is clickable; the teacher label is filled from the same pick.
        mStuName.setOnClickListener(this);
        mTeacherName = (TextView) rootView.findViewById(R.id.leave_commit_teacherName);// 假条  右上角
        mStartTime = (TextView) rootView.findViewById(R.id.leave_commit_startTime);// 假条开始时间
        mStartTime.setOnClickListener(this);
        mEndTime = (TextView) rootView.findViewById(R.id.leave_commit_endTime);// 假条结束时间
        mEndTime.setOnClickListener(this);
        mLeaveContentEd = (EditText) rootView.findViewById(R.id.leave_conntent_ed);
    }

    @Override
    protected void setView() {
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                getActivity().finish();
            }
        });

        mTitleTv.setText(R.string.leave_title_leave2);
        mLeaveCommitBtn.setText(R.string.leave_commit);
        mLeaveCommitBtn.setVisibility(View.VISIBLE);
        // The toolbar's right button acts as submit and is handled by the toolbar_right_btn case
        // in onClick.
        mLeaveCommitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leave_commit_stuName://选择联系人，选择后通过广播刷新本页面
                // The parent picker, the class-teacher picker and the subject-teacher picker each
                // send their own broadcast action, all listed in the filter in onCreate.
                if (mRoleId == InterFaceUtils.PARENTS) {
                    Intent intent = new Intent(getActivity(), FragmentLeaveActivity.class);
                    startActivity(intent);
                } else if (mRoleId == InterFaceUtils.TEACHER) {
                    if (mTeacherPostionId.equals(InterFaceUtils.SCHOOL_LEADER)) {//Key=1(班主任)
                        Intent intent = new Intent(getActivity(), FragmentLeaveLeaderActivity.class);
                        startActivity(intent);
                    } else if (mTeacherPostionId.equals(InterFaceUtils.SCHOOL_TEACHER)) {//Key=2（科任老师）
                        Intent intent = new Intent(getActivity(), FragmentLeaveTeacherActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.leave_commit_startTime://选择开始时间
                // A new dialog is made on every click; its callback replaces startCalendar and
                // updates the label.
                FragmentDataDialog mStartTimeDialog = new FragmentDataDialog(mContext, new FragmentDataDialog.OnTimeCallBack() {
                    @Override
                    public void callback(Calendar calendar) {
                        startCalendar = calendar;
                        mStartTime.setText(showFormat.format(calendar.getTime()));
                    }
                });
                FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                mStartTimeDialog.show(ft, "starttime");
                break;
            case R.id.leave_commit_endTime://选择结束时间
                FragmentDataDialog mEndTimeDialog = new FragmentDataDialog(mContext, new FragmentDataDialog.OnTimeCallBack() {
                    @Override public void callback(Calendar calendar) {
                        endCalendar = calendar;
                        mEndTime.setText(showFormat.format(calendar.getTime()));

                        // 如果开始时间和结束时间都有了，现在比较，如果结束时间在开始时间之前，提示结束时间要大于开始时间
                        if (startCalendar != null && endCalendar != null) {
                            if (endCalendar.after(startCalendar)) {
                                mEndTime.setError(null);
                            } else {
                                Toast.makeText(mContext, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
                                mEndTime.setError("结束时间要大于开始时间");
                            }
                        }
                    }
                });
                FragmentTransaction ft2 = getActivity().getFragmentManager().beginTransaction();
                mEndTimeDialog.show(ft2, "endtime");
                break;
            case R.id.toolbar_right_btn:
                // Checks run in order: contact, both times, time order, reason. The first failure
                // shows its toast and breaks out, so only one message appears per tap.
                if (TextUtils.isEmpty(mStuName.getText()) || mLeaveTeacher == null) {
                    Toast.makeText(mContext, "请选择学生!", Toast.LENGTH_LONG).show();
                    break;
                }

                //提交时验证时间是否有误
                if (startCalendar == null || endCalendar == null) {
                    Toast.makeText(mContext, "请选择请假开始时间/结束时间", Toast.LENGTH_LONG).show();
                    break;
                }
                // Catches a start time chosen after the end time, which the end dialog's callback
                // would not have seen.
                if (startCalendar != null && endCalendar != null && !endCalendar.after(startCalendar)) {
                    Toast.makeText(mContext, "结束时间要大于开始时间", Toast.LENGTH_SHORT).show();
                    mEndTime.setError("结束时间要大于开始时间");
                    break;
                }

                // Trimmed, so a reason made only of spaces counts as empty.
                String leaveCause = mLeaveContentEd.getText().toString().trim();
                if (TextUtils.isEmpty(leaveCause)) {
                    Toast.makeText(mContext, "请 输入请假原因!", Toast.LENGTH_LONG).show();
                    break;
                }
                // Parents also send the teacher id; teachers send only the student number, the two
                // times and the reason.
                if (mRoleId == InterFaceUtils.PARENTS) {
                    mLeaveMode.parentsStuAskLeave(mLeaveTeacher.getTeacherId()
                            , mLeaveTeacher.getStudentNo(), serverFormat.format(startCalendar.getTime()), serverFormat.format(endCalendar.getTime())
                            , leaveCause);
                } else if (mRoleId == InterFaceUtils.TEACHER) {
                    mLeaveMode.teachersStuAskLeave(
                            mLeaveTeacher.getStudentNo(), serverFormat.format(startCalendar.getTime()), serverFormat.format(endCalendar.getTime())
                            , leaveCause);
                }

                break;
            default:
        }
    }


    //广播接收器，刷新
    public class LeaveBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The picker puts the Teacher under the key "parcelable". The field is overwritten
            // even with null, which then blocks submit, but the labels change only for a non-null
            // pick.
            mLeaveTeacher = intent.getExtras().getParcelable("parcelable");
            Log.e("-----------------------", "----------------------------------" + mLeaveTeacher);
            if (mLeaveTeacher != null) {
                mStuName.setText(mLeaveTeacher.getStudentName());
                mTeacherName.setText(mLeaveTeacher.getTeacherName());
            }
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        // 界面已离开，之后到达的提交结果不再交给本页面（否则getActivity()为null）
        mLeaveMode.removeResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, String msg, AjaxStatus status) throws JSONException {
        // The request is identified by the URL suffix. Each request has its own map in mLeaveMode,
        // read here. Only State "1" counts as success; any other value, or a missing one, shows
        // the message and keeps the form open.
        if (url.endsWith(InterFaceUtils.PARENTS_STU_ASK_LEAVE)) {
            if ("1".equals(mLeaveMode.mStuLeaveParentMap.get("State"))) {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveParentMap.get("Message"), Toast.LENGTH_SHORT).show();
                //刷新请假记录界面
                Intent intent = new Intent(FragmentStuAskForLeave.ACTION_REFRESH_LEAVEHOSTOR);
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            } else {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveParentMap.get("Message"), Toast.LENGTH_SHORT).show();
            }
        } else if (url.endsWith(InterFaceUtils.TEACHERS_STU_ASK_LEAVE)) {
            // Same handling as the parent request, but read from mStuLeaveTeacherMap.
            if ("1".equals(mLeaveMode.mStuLeaveTeacherMap.get("State"))) {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveTeacherMap.get("Message"), Toast.LENGTH_SHORT).show();
                //刷新请假记录界面
                Intent intent = new Intent(FragmentStuAskForLeave.ACTION_REFRESH_LEAVEHOSTOR);
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            } else {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveTeacherMap.get("Message"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
