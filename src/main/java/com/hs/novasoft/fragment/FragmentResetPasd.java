/*
 * Lets the user change their password. findView and setView bind the toolbar and the four input
 * fields, and tapping the commit button checks connectivity before commit() validates the inputs.
 * ModifyPasswordMode sends the request, and its reply reaches OnMessageResponse through the
 * BusinessResponse listener. The mode is created in onResume and detached in onDestroy, so a click
 * is only handled once the mode exists.
 */
package com.hs.novasoft.fragment;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.function.EditTextHolder;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.ModifyPasswordMode;

import org.json.JSONException;

/**
 * 重置密码
 *
 */
public class FragmentResetPasd extends BaseFragment implements View.OnClickListener, BusinessResponse {
    private ImageView mBackImg;
    private TextView mTitleTv;
    private EditText mPhoneEt;
    private FrameLayout mPhoneDelete;
    private EditText mOldPasdEt;
    private FrameLayout mOldPasdDelete;
    private EditText mPasdEt;
    private FrameLayout mPasdDelete;
    private EditText mPasdAgainEt;
    private FrameLayout mPasdAgainDelete;

    /**
     * Created lazily in onResume and used by both commit() and OnMessageResponse, which reads the
     * parsed reply from its mNewPasdMap.
     */
    private ModifyPasswordMode mModifyPasdMode;

    public FragmentResetPasd() {
    }

    /**
     * Passes the given bundle straight to setArguments; this class never reads the arguments
     * itself.
     */
    public static FragmentResetPasd newInstance(Bundle args) {
        FragmentResetPasd fragment = new FragmentResetPasd();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_reset_pasd;
    }

    @Override
    public void onResume() {
        // 只在第一次创建：暂停前发出的请求，恢复后到达的结果仍从发出请求的mode中读取
        if (mModifyPasdMode == null) {
            mModifyPasdMode = new ModifyPasswordMode(mContext);
            mModifyPasdMode.addResponseListener(this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 界面已离开，之后到达的结果不再交给本页面（否则getResources()抛异常）
        if (mModifyPasdMode != null) {
            mModifyPasdMode.removeResponseListener(this);
        }
    }

    @Override
    protected void findView(View view) {
        View toolbarL = view.findViewById(R.id.fragment_resetpasd_toolbar_layout);
        mBackImg = (ImageView) toolbarL.findViewById(R.id.toolbar_back_img);
        mTitleTv = (TextView) toolbarL.findViewById(R.id.toolbar_title_tv);
        mPhoneEt = (EditText) view.findViewById(R.id.resetpasd_phone_et);
        mPhoneDelete = (FrameLayout) view.findViewById(R.id.resetpasd_phone_delete);
        mOldPasdEt = (EditText) view.findViewById(R.id.resetpasd_oldpasd_et);
        mOldPasdDelete = (FrameLayout) view.findViewById(R.id.resetpasd_oldpasd_delete);
        mPasdEt = (EditText) view.findViewById(R.id.resetpasd_pasd_et);
        mPasdDelete = (FrameLayout) view.findViewById(R.id.resetpasd_pasd_delete);
        mPasdAgainEt = (EditText) view.findViewById(R.id.resetpasd_pasd_again_et);
        mPasdAgainDelete = (FrameLayout) view.findViewById(R.id.resetpasd_pasd_again_delete);

        view.findViewById(R.id.resetpasd_sure_commit_btn).setOnClickListener(this);
    }

    @Override
    protected void setView() {
        // Progress 1 draws the drawable fully in its end state, and the overridden isLayoutRtl
        // makes it mirror as if the layout were right-to-left.
        DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(getActivity()) {
            @Override
            public boolean isLayoutRtl() {
                return true;
            }
        };
        mArrowDrawable.setProgress(1);
        mBackImg.setImageDrawable(mArrowDrawable);
        mBackImg.setVisibility(View.VISIBLE);
        mBackImg.setOnClickListener(this);
        mTitleTv.setText(getResources().getString(R.string.resetpassword));
        //默认手机号
        mPhoneEt.setText(SharedPreferencesUtils.getMobliePhoneNum(mContext));


        // Each holder pairs an input field with its delete area; the third argument is always null
        // here.
        new EditTextHolder(mPhoneEt, mPhoneDelete, null);
        new EditTextHolder(mOldPasdEt, mOldPasdDelete, null);
        new EditTextHolder(mPasdEt, mPasdDelete, null);
        new EditTextHolder(mPasdAgainEt, mPasdAgainDelete, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetpasd_sure_commit_btn:

                // The connectivity check runs before any field validation, so a device with no
                // connection gets only the no-connection toast.
                if (NetWorkUtils.isNetworkConnected(mContext)) {
                    commit();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toolbar_back_img:
                getActivity().finish();
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its toast and stops the
     * commit. For example, old "abc" with new "abc" stops at the same-password check, while new
     * "abc1" with repeat "abc2" stops at the mismatch check. Only the password fields are trimmed,
     * so "  " counts as an empty password but a non-empty phone.
     */
    private void commit() {
        String phone, oldpassword, newpassword, againpassword;
        phone = mPhoneEt.getText().toString();
        oldpassword = mOldPasdEt.getText().toString().trim();
        newpassword = mPasdEt.getText().toString().trim();
        againpassword = mPasdAgainEt.getText().toString().trim();
        Resources rs = getResources();
        //提交数据
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(getActivity(), rs.getString(R.string.null_phone_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(oldpassword)) {
            Toast.makeText(getActivity(), rs.getString(R.string.null_oldpassword_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newpassword)) {
            Toast.makeText(getActivity(), rs.getString(R.string.null_newpassword_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (oldpassword.equals(newpassword)) {
            Toast.makeText(getActivity(), rs.getString(R.string.the_same_of_newAndold_password_hint),
                    Toast.LENGTH_SHORT).show();
        } else if (!newpassword.equals(againpassword)) {
            Toast.makeText(getActivity(), rs.getString(R.string.null_twoagian_hint),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The entered phone is only checked for emptiness. The request sends the user id and
            // phone number from SharedPreferencesUtils instead, so editing the phone field does
            // not change what is sent.
            mModifyPasdMode.modityPasd(SharedPreferencesUtils.getUserId(mContext),
                    SharedPreferencesUtils.getMobliePhoneNum(mContext), oldpassword,
                    newpassword);
        }
    }

    /**
     * The listener may receive replies for other URLs, so only replies whose URL ends with
     * EDIT_USER_PASSWORD are handled. State is read from the map the mode filled, not from the jo
     * argument.
     */
    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
        if (url.endsWith(InterFaceUtils.EDIT_USER_PASSWORD)) {
            String state = mModifyPasdMode.mNewPasdMap.get("State");
            Resources rs = getResources();
            if (TextUtils.isEmpty(state)) {
                // A missing or empty State is shown as a network error. Any State other than "0"
                // or "1" is silently ignored.
                Toast.makeText(mContext, rs.getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
            } else if ("0".equals(state)) {
                // State "0" shows the server's Message text in a dialog, and the page stays open
                // so the user can retry.
                new AlertDialog.Builder(getActivity()).setIcon(R.drawable.hs_logo)
                        .setTitle("提示").setMessage(mModifyPasdMode.mNewPasdMap.get("Message"))
                        .setPositiveButton("确定", null).show();
            } else if ("1".equals(state)) {//修改成功后保存密码到sharepreferences
                Toast.makeText(mContext, rs.getString(R.string.modifypassword_success), Toast.LENGTH_SHORT).show();
                // The saved password is re-read from the field rather than taken from the request,
                // so the user must not edit the field between commit and reply. Finishing the
                // activity afterwards closes the page.
                SharedPreferencesUtils.savePassword(mContext, mPasdEt.getText().toString().trim());
                getActivity().finish();
            }
        }
    }


}
