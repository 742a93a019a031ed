/*
 * Shows one leave request from the fragment arguments as read-only text: student, teacher, start
 * and end times, reason, status icon and approval note. onCreate unpacks the StuLeave, findView
 * binds the widgets, and setView fills them and makes the back arrow finish the activity. setView
 * relies on both earlier steps having run.
 */
package com.hs.novasoft.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.StuLeave;
import com.hs.novasoft.model.LeaveMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 请假条详情页
 * Read-only view of one leave request, including the teacher name and approval note. Nothing
 * on this screen is submitted.
 */
public class FragmentLeaveDetail extends BaseFragment {

    private ImageView mBackImg;
    private TextView mTitleTv;

    private TextView mStuName;
    private TextView mTeacherName;
    private TextView mLeaveStartTime;
    private TextView mLeaveEndTime;
    private TextView mLeaveCauseTv;
    private TextView mLeaveAdviece;
    private ImageView mStateImg;

    private StuLeave mStuLeave;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Factory that attaches the bundle; onCreate expects the StuLeave under the key "parcelable".
     */
    public static FragmentLeaveDetail newInstance(Bundle bundle) {
        FragmentLeaveDetail fragment = new FragmentLeaveDetail();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStuLeave = getArguments().getParcelable("parcelable");
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_leave_detail;
    }

    @Override
    protected void findView(View rootView) {
        mBackImg = (ImageView) rootView.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) rootView.findViewById(R.id.toolbar_title_tv);
        mStuName = (TextView) rootView.findViewById(R.id.leave_detail_stu_name_tv);
        mTeacherName = (TextView) rootView.findViewById(R.id.leave_detail_teacher_name_tv);
        mLeaveStartTime = (TextView) rootView.findViewById(R.id.leave_detail_starttime_tv);
        mLeaveEndTime = (TextView) rootView.findViewById(R.id.leave_detail_endtime_tv);
        mLeaveCauseTv = (TextView) rootView.findViewById(R.id.leave_detail_cause_tv);
        mStateImg = (ImageView) rootView.findViewById(R.id.leave_deatial_state_img);
        mLeaveAdviece = (TextView) rootView.findViewById(R.id.leave_detail_advice_tv);
    }

    @Override
    protected void setView() {
        mTitleTv.setText("详情");
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1.0f);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        // The back arrow closes the whole hosting activity, not just this fragment.
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mStuName.setText(mStuLeave.getStudentName());
        mTeacherName.setText(mStuLeave.getTeacherName());
        // Seconds are scaled to milliseconds for Date, so 60 becomes 60000, which shows one minute
        // after the epoch in the local time zone.
        mLeaveStartTime.setText(sdf.format(new Date(mStuLeave.getQingJiaStartTime() * 1000L)));
        mLeaveEndTime.setText(sdf.format(new Date(mStuLeave.getQingJiaEndTime() * 1000L)));
        mLeaveCauseTv.setText(mStuLeave.getQingJiaLiYou());
        if (LeaveMode.STATE_FAIL == mStuLeave.getStatus()) {//-1：审批未通过；0：待审批；1：通过
            mStateImg.setImageResource(R.drawable.leave_aduit_through_fail);
        } else if (mStuLeave.getStatus() == LeaveMode.STATE_WAIT) {
            mStateImg.setImageResource(R.drawable.leave_aduit_through_waitting);
        } else if (mStuLeave.getStatus() == LeaveMode.STATE_THROUGH) {
            mStateImg.setImageResource(R.drawable.leave_aduit_through);
        } else {
            // Unknown status values show the waiting image, the same as status 0.
            mStateImg.setImageResource(R.drawable.leave_aduit_through_waitting);
        }
        // The approval note is shown as stored, and unlike the audit screen it cannot be edited
        // here.
        mLeaveAdviece.setText(mStuLeave.getShenPiLiYou());

    }
}
