/*
 * Lets a parent or teacher reset a forgotten password by phone. The code button checks the network
 * and the phone format, sends the request through ResetPasdMode, and starts a 60-second countdown
 * driven by mHandler, which relabels the hint and re-enables the button at zero. Commit maps the
 * spinner text to roleId, checks phone, code and password in that order, and sends the reset.
 * Responses arrive in OnMessageResponse, which toasts the server message and, after a successful
 * reset, returns the phone and password to the calling activity.
 */
package com.hs.novasoft.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.function.EditTextHolder;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.PatternMatcherUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.ResetPasdMode;

import org.json.JSONException;

/**
 * @Description: 验证并且重置密码
 * Screen for requesting an SMS code and resetting the password.
 */

public class FragmentGetBackPassword extends BaseFragment implements View.OnClickListener, BusinessResponse {

    /**
     * Sent as the role parameter and set only in commit from the spinner text: "家长" gives 1,
     * "教师" gives 2. Any other text keeps the previous value, which is 0 before the first match.
     */
    private int roleId;  //1家长；2教师；
    private ImageView mBackImg;
    private TextView mTitleTv;

    private EditText mPhoneEd, mPasdEd, mIdentityCodeEd;
    private FrameLayout mPhoneEdDeleteL, mPasdEdDeleteL, mIdentityCodeEdDeleteL;
    private Button mIdentityBtn, mCommitBtn;
    private Spinner mSpinner;
    private TextView mIdentityReceiverHintTv;
    /**
     * Created in onCreate with this fragment as its listener. It holds the parsed replies in
     * mIndentityCodeMap and mResetPasdMap, which OnMessageResponse reads by the keys "State" and
     * "Message".
     */
    private ResetPasdMode mResetPasdMode;

    public static FragmentGetBackPassword newInstance(Bundle bundle) {
        FragmentGetBackPassword fragment = new FragmentGetBackPassword();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy.
        mResetPasdMode = new ResetPasdMode(mContext);
        mResetPasdMode.addResponseListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_getabackpasswor;
    }

    @Override
    protected void findView(View rootView) {
        // The handler is built first, so it exists before any button can start countDown.
        ininHandle();
        View titleLayout = rootView.findViewById(R.id.toolbar_getBackPassword);
        mBackImg = (ImageView) titleLayout.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) titleLayout.findViewById(R.id.toolbar_title_tv);

        mPhoneEd = (EditText) rootView.findViewById(R.id.gbp_phone_ed);
        mPhoneEdDeleteL = (FrameLayout) rootView.findViewById(R.id.gbp_phone_ed_delete_fl);
        mPasdEd = (EditText) rootView.findViewById(R.id.gbp_password_ed);
        mPasdEdDeleteL = (FrameLayout) rootView.findViewById(R.id.gbp_password_ed_delete_fl);
        mIdentityCodeEd = (EditText) rootView.findViewById(R.id.gbp_indentityCode_ed);
        mIdentityCodeEdDeleteL = (FrameLayout) rootView.findViewById(R.id.gbp_indentityCode_ed_delete_fl);
        mIdentityBtn = (Button) rootView.findViewById(R.id.gbp_identity_btn);
        mCommitBtn = (Button) rootView.findViewById(R.id.gbp_sure_commit_btn);
        //教师、家长
        mSpinner = (Spinner) rootView.findViewById(R.id.gbp_choice_cate_sp);
        mIdentityReceiverHintTv = (TextView) rootView.findViewById(R.id.gbp_indentityCode_receiver_tv);
    }

    @Override
    protected void setView() {
        // Each text field is paired with its delete frame; the holders are not kept in fields.
        new EditTextHolder(mPhoneEd, mPhoneEdDeleteL, null);
        new EditTextHolder(mPasdEd, mPasdEdDeleteL, null);
        new EditTextHolder(mIdentityCodeEd, mIdentityCodeEdDeleteL, null);

        mBackImg.setVisibility(View.VISIBLE);
        mTitleTv.setText(getResources().getString(R.string.resetPassword));
        // The phone field starts with the saved number, so a user who has logged in before only
        // needs to enter the code and the new password.
        String phoneNum = SharedPreferencesUtils.getMobliePhoneNum(mContext);
        mPhoneEd.setText(phoneNum);

        mBackImg.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mIdentityBtn.setOnClickListener(this);

        //修改默认下拉选选项
        String[] mPersonCate = getResources().getStringArray(R.array.spinner_list);
        ArrayAdapter<String> mSpAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_tv_item, mPersonCate);
        mSpinner.setAdapter(mSpAdapter);
        mSpAdapter.setDropDownViewResource(R.layout.spinner_tv_item);
        //i=1 是家长        //i=2 是老师
        int savedRoleId = SharedPreferencesUtils.getRoleId(getActivity());
        if (savedRoleId == InterFaceUtils.PARENTS) {
            mSpinner.setSelection(0, true);
        } else if (savedRoleId == InterFaceUtils.TEACHER) {
            mSpinner.setSelection(1, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back_img:
                getActivity().finish();
                break;
            case R.id.gbp_identity_btn:
                // Both actions need a connection; without one only a toast appears and nothing is
                // sent.
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    getIdentityCode();
                } else
                    Toast.makeText(mContext, getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
                break;
            case R.id.gbp_sure_commit_btn:
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    commit();
                } else
                    Toast.makeText(mContext, getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * An empty phone shows hint_null_phone and a malformed one shows hint_right_phone; only a
     * valid number sends the request.
     */
    private void getIdentityCode() {
        //网络请求验证码
        String phone = mPhoneEd.getText().toString();
        Resources rs = getResources();
        if (!TextUtils.isEmpty(phone)) {
            if (!PatternMatcherUtils.isMobileNo(phone)) {
                Toast.makeText(mContext, rs.getString(R.string.hint_right_phone), Toast.LENGTH_SHORT).show();
                return;
            }
            mResetPasdMode.getIdentityCode(phone);
            // The countdown starts as soon as the request is sent, without waiting for the reply,
            // and it runs even if the server refuses.
            countDown();
        } else
            Toast.makeText(mContext, rs.getString(R.string.hint_null_phone), Toast.LENGTH_SHORT).show();
    }

    /**
     * Seconds left in the countdown. countDown decrements it and sets it back to 60 once it goes
     * below zero, ready for the next request.
     */
    private int time = 60;

    /**
     * Kept so onDestroy can cancel a pending tick.
     */
    private Runnable runnable;

    /**
     * Ticks once per second after an initial 1 s delay. The button is disabled at once, so a second
     * tap cannot start a second countdown. The first tick turns 60 into 59, and ticks 59 to 1 keep
     * the button disabled. Tick 0 clears the hint and enables the button, and the next run resets
     * time to 60 without reposting.
     */
    private void countDown() {
        mIdentityBtn.setEnabled(false);
        runnable = new Runnable() {
            @Override
            public void run() {
                time = time - 1;
                if (time >= 0) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = time;
                    mHandler.sendMessage(msg);
                    mHandler.postDelayed(this, 1000);
                } else {
                    mHandler.removeCallbacks(this);
                    time = 60;
                }
            }
        };
        mHandler.postDelayed(runnable, 1000);
    }

    private Handler mHandler;

    private void ininHandle() {
        // A no-argument Handler binds to the looper of the thread that calls ininHandle, so the
        // ticks and their messages are handled on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // For example, arg1 59 fills sms_receive_msg with 59 and keeps the button
                        // off, while arg1 0 clears the hint and turns the button back on.
                        int count = msg.arg1;
                        Resources rs = getResources();
                        if (count > 0) {
                            mIdentityBtn.setEnabled(false);
                            String format = rs.getString(R.string.sms_receive_msg);
                            // The formatted string is parsed as HTML, so markup inside
                            // sms_receive_msg is rendered.
                            mIdentityReceiverHintTv.setText(Html.fromHtml(String.format(format, count)));
                        } else {
                            mIdentityReceiverHintTv.setText("");
                            mIdentityBtn.setEnabled(true);
                        }
                        break;
                }
            }
        };
    }

    private void commit() {
        // Read before validation, so roleId is updated even when a later check stops the commit.
        String roleName = mSpinner.getSelectedItem().toString();
        if ("家长".equals(roleName)) {
            roleId = InterFaceUtils.PARENTS;
        } else if ("教师".equals(roleName)) {
            roleId = InterFaceUtils.TEACHER;
        }
        String phone = mPhoneEd.getText().toString();
        Resources rs = getResources();
        if (!TextUtils.isEmpty(phone)) {
            if (!PatternMatcherUtils.isMobileNo(phone)) {
                Toast.makeText(mContext, rs.getString(R.string.hint_right_phone), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // An empty phone here shows hint_phone, not the hint_null_phone that the code button
            // uses.
            Toast.makeText(mContext, rs.getString(R.string.hint_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        String indentityCode = mIdentityCodeEd.getText().toString();
        if (TextUtils.isEmpty(indentityCode)) {
            Toast.makeText(mContext, "请输入验证码！", Toast.LENGTH_SHORT).show();
            return;
        }
        String pasd = mPasdEd.getText().toString();
        if (TextUtils.isEmpty(pasd)) {
            Toast.makeText(mContext, "请输入密码！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Each check returns at its first failure with a toast, and the password is checked only
        // for being empty. roleId is sent as text, so 0 goes as "0" when no spinner text has
        // matched yet.
        mResetPasdMode.resetPassword(phone, pasd, indentityCode, String.valueOf(roleId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown tick so it does not touch the views after destruction.
        mHandler.removeCallbacks(runnable);
        // 界面已离开，之后到达的结果不再交给本页面（否则getActivity()为null）
        mResetPasdMode.removeResponseListener(this);
    }

    @Override
    public void OnMessageResponse(String url, String response, AjaxStatus status) throws JSONException {
        // Both outcomes of the code request show the server's Message. State changes nothing here,
        // and the countdown keeps running either way.
        if (url.endsWith(InterFaceUtils.FORGET_PASSWORD_SENDMOBILEMSG)) {
            String state = mResetPasdMode.mIndentityCodeMap.get("State");
            if ("1".equals(state)) {
                Toast.makeText(mContext, mResetPasdMode.mIndentityCodeMap.get("Message"),
                        Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, mResetPasdMode.mIndentityCodeMap.get("Message"),
                        Toast.LENGTH_SHORT).show();
        } else if (url.endsWith(InterFaceUtils.FORGET_PASSWORD)) {
            String state = mResetPasdMode.mResetPasdMap.get("State");
            // Only State "1" closes the screen, handing the phone and new password back to the
            // caller as result extras. Any other state shows the server's Message.
            if ("1".equals(state)) {
                Toast.makeText(mContext, mResetPasdMode.mResetPasdMap.get("Message"),
                        Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                // The extras are read from the fields when the reply arrives, under the keys
                // "UserMobile" and "UserPassWord", and RESULT_OK tells the caller they are
                // present.
                data.putExtra("UserMobile", mPhoneEd.getText().toString());
                data.putExtra("UserPassWord", mPasdEd.getText().toString());
                getActivity().setResult(FragmentActivity.RESULT_OK, data);
                getActivity().finish();
            } else
                Toast.makeText(mContext, mResetPasdMode.mResetPasdMap.get("Message"),
                        Toast.LENGTH_SHORT).show();
        }
    }
}
