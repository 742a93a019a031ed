/*
 * Runs a form that submits a new opinion with a title and content, then reacts to the server
 * reply. onStart creates the OpinionAddMode and registers this fragment as its listener. Tapping
 * commit checks the fields, shows a progress dialog and calls commitOpinion, and OnMessageResponse
 * then closes the spinner and asks whether to continue. Both answers clear the fields and
 * broadcast ACTOIN_REFRESH so the list tab reloads, and "no" also asks the host activity to switch
 * to the list.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.function.EditTextHolder;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.OpinionAddMode;

import org.json.JSONException;

public class FragmentOpinionAdd extends BaseFragment implements View.OnClickListener, BusinessResponse {
    private EditText mTitleEd;
    private FrameLayout mTitleEdDeleteL;
    private EditText mContentEd;
    private Button mCommitBtn;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private OpinionAddMode mOAddMode;
    private OpinionAddCallBack mCallBack;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OpinionAddCallBack, or this cast throws
        // ClassCastException.
        mCallBack = (OpinionAddCallBack)activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The model is built on the first start and kept, so a reply that comes after a stop and
        // restart is read from the model that sent the request.
        if (mOAddMode == null) {
            mOAddMode = new OpinionAddMode(getActivity());
            mOAddMode.addResponseListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 界面已离开，之后到达的结果不再在已关闭的页面上弹出对话框
        if (mOAddMode != null) {
            mOAddMode.removeResponseListener(this);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_opinion_add;
    }

    @Override
    protected void findView(View rootView) {
        mTitleEd = (EditText) rootView.findViewById(R.id.fragment_opinion_add_title_ed);
        mTitleEdDeleteL =(FrameLayout)rootView.findViewById(R.id.fragment_opinion_add_title_ed_delete_fl);
        mContentEd = (EditText) rootView.findViewById(R.id.fragment_opinion_add_content_ed);
        mCommitBtn = (Button) rootView.findViewById(R.id.fragment_opinion_add_commit_btn);

    }

    @Override
    protected void setView() {
        // Links the title field with its delete frame. The holder object itself is not kept in a
        // field.
        new EditTextHolder(mTitleEd,mTitleEdDeleteL,null);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner can be cancelled with back while the request keeps running. A later
        // successful reply still shows the result dialog, because OnMessageResponse shows it
        // whether or not the spinner is up.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIcon(R.drawable.hs_logo);
        mProgressDialog.setTitle("正在上传...");
        // This one dialog is built up front and reused for every successful submission.
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.hs_logo)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage("意见提交成功,是否继续提交新的意见？")
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {//设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //关闭dialog
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        // "Yes" keeps the user on the form with both fields emptied. The broadcast
                        // still makes the list tab reload so it includes the new opinion.
                        mContentEd.setText("");
                        mTitleEd.setText("");
                        Intent intent = new Intent();
                        intent.setAction(FragmentOpinionList.ACTOIN_REFRESH);
                        getActivity().sendBroadcast(intent);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setAction(FragmentOpinionList.ACTOIN_REFRESH);
                        getActivity().sendBroadcast(intent);
                        mContentEd.setText("");
                        mTitleEd.setText("");
                        // "No" does the same clearing and broadcasting, then asks the activity to
                        // show the list. The order of the broadcast and the clearing makes no
                        // difference here.
                        mCallBack.goToOpinionList();

                    }
                })
                .create();
        mCommitBtn.setOnClickListener(this);

    }

    /**
     * The title is checked first, so with both fields empty only the title toast appears. Only
     * when both fields are non-empty does it show the spinner and send. mOAddMode exists by then,
     * because onStart runs before the view can be tapped.
     */
    @Override
    public void onClick(View v) {
        String title = mTitleEd.getText().toString();
        String content = mContentEd.getText().toString();
        if(TextUtils.isEmpty(title)){
            Toast.makeText(getActivity(),getResources().getString(R.string.hint_title_cannot_null),Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(content)){
            Toast.makeText(getActivity(),getResources().getString(R.string.hint_content_cannot_null),Toast.LENGTH_SHORT).show();
        }else{
            mProgressDialog.show();
            mOAddMode.commitOpinion(title,content);
        }
    }

    @Override
    public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {

        // Acts only on a reply whose URL ends with ADDOPINION and whose parsed State equals the
        // string "1". Any other reply leaves the spinner showing and opens no dialog.
        if(url.endsWith(InterFaceUtils.ADDOPINION) && ("1").equals(mOAddMode.mOpinionMap.get("State"))){
            if(mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                mProgressDialog.cancel();
            }
            mAlertDialog.show();
        }
    }
    public interface OpinionAddCallBack{
        void goToOpinionList();
    }
}
