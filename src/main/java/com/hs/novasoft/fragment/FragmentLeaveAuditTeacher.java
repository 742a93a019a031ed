/*
 * Shows one leave request passed in through the fragment arguments and lets a teacher pass or
 * reject it, then submits the decision through LeaveMode. onCreate unpacks the request and
 * registers this fragment as the response listener. findView binds the widgets and wires the radio
 * group that sets audit_state, and setView then fills them from the request, so findView must run
 * first. The submit button's onClick checks the note and sends the decision, and OnMessageResponse
 * handles the server reply: on success it broadcasts a refresh and closes the activity.
 */
package com.hs.novasoft.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.StuLeave;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.LeaveMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 * 专门给老师审批请假条的界面
 * Teacher-side screen that shows one leave request and submits a pass or reject decision. A
 * reject must come with a written reason.
 */
public class FragmentLeaveAuditTeacher extends BaseFragment implements View.OnClickListener, BusinessResponse {

    private ImageView mBackImg;
    private TextView mTitleTv;
    private Button mCommitBtn;

    private TextView mStuName;
    private TextView mLeaveStartTime;
    private TextView mLeaveEndTime;
    private TextView mLeaveCauseTv;
    private EditText mLeaveAdvieceEd;
    private ImageView mStateImg;
    private RadioGroup mStateRg;


    private StuLeave mStuLeave;
    /**
     * Formats timestamps to minute precision in the device's default time zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private LeaveMode mLeaveMode;

    /**
     * Factory that attaches the bundle as arguments; onCreate expects it to hold the StuLeave
     * under the key "parcelable".
     */
    public static FragmentLeaveAuditTeacher newInstance(Bundle bundle) {
        FragmentLeaveAuditTeacher fragment = new FragmentLeaveAuditTeacher();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the request once, and both setView and onClick depend on mStuLeave being set here.
        mStuLeave = getArguments().getParcelable("parcelable");
        mLeaveMode = new LeaveMode(mContext);
        // Registering here lets OnMessageResponse receive replies to mLeaveMode's requests,
        // including the audit submit.
        mLeaveMode.addResponseListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_leave_audit;
    }

    @Override
    protected void findView(View rootView) {
        mBackImg = (ImageView) rootView.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) rootView.findViewById(R.id.toolbar_title_tv);
        mCommitBtn = (Button) rootView.findViewById(R.id.toolbar_right_btn);
        mCommitBtn.setVisibility(View.VISIBLE);
        mStuName = (TextView) rootView.findViewById(R.id.leave_audit_stu_name_tv);
        mLeaveStartTime = (TextView) rootView.findViewById(R.id.leave_audit_starttime_tv);
        mLeaveEndTime = (TextView) rootView.findViewById(R.id.leave_audit_endtime_tv);
        mLeaveCauseTv = (TextView) rootView.findViewById(R.id.leave_audit_cause_tv);
        mStateImg = (ImageView) rootView.findViewById(R.id.leave_audit_state_img);
        mLeaveAdvieceEd = (EditText) rootView.findViewById(R.id.leave_audit_advice_ed);
        mStateRg = (RadioGroup) rootView.findViewById(R.id.leave_audit_radiogroup);
        // Each choice updates audit_state, which onClick sends, and also the status image, so the
        // icon previews the decision before it is submitted. Choosing reject only prompts for a
        // reason; the check that enforces one is in onClick.
        mStateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.leave_audit_radio_pass:
                        audit_state = AUDIT_PASS;
                        mStateImg.setImageResource(R.drawable.leave_aduit_through);
                        break;
                    case R.id.leave_audit_radio_fail:
                        audit_state = AUDIT_FAIL;
                        mStateImg.setImageResource(R.drawable.leave_aduit_through_fail);
                        Toast.makeText(mContext, "请简单输入拒绝原因", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void setView() {
        mTitleTv.setText("请假条审批");
        mCommitBtn.setVisibility(View.VISIBLE);
        mCommitBtn.setText("提交");
        mCommitBtn.setOnClickListener(this);
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1.0f);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mStuName.setText(mStuLeave.getStudentName());
        // The stored times are multiplied by 1000L to get the milliseconds Date expects, so
        // 1500000000 becomes 1500000000000; the L keeps the product in long arithmetic.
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
            // Any status outside the three known values falls back to the waiting image.
            mStateImg.setImageResource(R.drawable.leave_aduit_through_waitting);
        }
        // Pre-fills the note with any existing approval text, so the teacher can edit it instead
        // of retyping it.
        mLeaveAdvieceEd.setText(mStuLeave.getShenPiLiYou());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_right_btn://提交
                // Because of the trim, a note of only spaces counts as empty and blocks a
                // rejection.
                String advice = mLeaveAdvieceEd.getText().toString().trim();
                if (audit_state == AUDIT_FAIL && TextUtils.isEmpty(advice)) {
                    Toast.makeText(mContext, "拒绝学生请假时需填写拒绝原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // audit_state + "" sends "1" for pass or "-1" for reject.
                mLeaveMode.teachersAuditedByNotLeave(mStuLeave.getQingJiaId(), audit_state + "", advice);
                break;
            default:
                break;
        }
    }

    private static final int AUDIT_FAIL = -1;
    private static final int AUDIT_PASS = 1;
    /**
     * Because pass is the default, submitting without touching the radio group approves the
     * request.
     */
    private int audit_state = AUDIT_PASS;//默认同意请假
    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        // Only the audit endpoint's reply is handled; other URLs reaching this listener are
        // ignored.
        if (url.endsWith(InterFaceUtils.TEACHERS_AUDITED_BY_NOT_LEAVE)) {
            // The result is read from the map held by mLeaveMode, not from jo. "1" means success,
            // and any other value, including a missing key, takes the failure branch.
            if ("1".equals(mLeaveMode.mStuLeaveAuditMap.get("State"))) {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveAuditMap.get("Message"), Toast.LENGTH_SHORT).show();
                // On success the refresh broadcast lets any registered list screen reload before
                // this activity closes. On failure the screen stays open, so the teacher can
                // change the note and submit again.
                Intent intent = new Intent(FragmentStuAskForLeave.ACTION_REFRESH_LEAVEHOSTOR);
                getActivity().sendBroadcast(intent);
                getActivity().finish();
            } else {
                Toast.makeText(mContext, mLeaveMode.mStuLeaveAuditMap.get("Message"), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
