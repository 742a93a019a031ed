/*
 * Lets a school leader or teacher write a titled notice and send it to a grade, a class or chosen
 * students through SendGroupMsgMode. onCreate reads the target kind and target value from the
 * arguments and the user's position from preferences, then registers this fragment as the mode's
 * response listener. The commit button checks both fields, shows a spinner and picks the send call
 * from the position and the target kind. OnMessageResponse closes the spinner and then either
 * offers a dialog for viewing past notices or toasts the server's message. Both dialogs are built
 * once in setView and reused for every send.
 */
package com.hs.novasoft.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Act;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.DrawerArrowDrawable;
import com.hs.novasoft.R;
import com.hs.novasoft.function.EditTextHolder;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.SendGroupMsgMode;

import org.json.JSONException;

/**
 * 发群通知
 */
public class FragmentSendGroupMsg extends BaseFragment implements
		View.OnClickListener, BusinessResponse {
	private EditText mTitleEd, mContentEd;
	private ImageView mBackImg;
	private TextView mTitleTv;
	private FrameLayout mTitleEdDeleteL;
	private Button mCommitBtn;
	private ProgressDialog mProgressDialog;
	private SendGroupMsgMode mSengMsgMode;
	private AlertDialog mAlertDialog;
	/**
	 * Target kind from the "tag" argument. It is compared with FragmentSchoolLeader constants for
	 * leaders and with FragmentBooksTeacher constants for teachers.
	 */
	private int mTag;
	/**
	 * Passed unchanged as the last argument of every send call.
	 */
	private String mValue;
	/**
	 * Selects which switch in onClick applies. A value equal to neither position constant sends
	 * nothing.
	 */
	private String mTeacherPositionId;

	/**
	 * Callers must supply a Bundle holding "tag" and "value", because onCreate reads
	 * getArguments() with no null check.
	 */
	public static FragmentSendGroupMsg newInstance(final Bundle args) {
		FragmentSendGroupMsg fragment = new FragmentSendGroupMsg();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_opinion_add;
	}

	@Override
	protected void findView(View rootView) {
		View mToolbar = rootView.findViewById(R.id.fragment_opinion_toolbarL);
		mToolbar.setVisibility(View.VISIBLE);
		mBackImg = (ImageView) mToolbar.findViewById(R.id.toolbar_back_img);
		mTitleTv = (TextView) mToolbar.findViewById(R.id.toolbar_title_tv);

		mTitleEd = (EditText) rootView
				.findViewById(R.id.fragment_opinion_add_title_ed);
		mTitleEdDeleteL = (FrameLayout) rootView
				.findViewById(R.id.fragment_opinion_add_title_ed_delete_fl);
		mContentEd = (EditText) rootView
				.findViewById(R.id.fragment_opinion_add_content_ed);
		mCommitBtn = (Button) rootView
				.findViewById(R.id.fragment_opinion_add_commit_btn);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// A missing "tag" gives 0 and a missing "value" gives null, and both are forwarded as they
		// are.
		mTag=bundle.getInt("tag");
		mValue=bundle.getString("value");
		mTeacherPositionId = SharedPreferencesUtils.getTeacherPositionId(mContext);
		Log.e("mTeacherPosition", "mTeacherPosition="+mTeacherPositionId);
		mSengMsgMode=new SendGroupMsgMode(mContext);
		// Registered before any click can happen, so the reply to a send reaches
		// OnMessageResponse.
		mSengMsgMode.addResponseListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(
				getActivity()) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1f);
		mBackImg.setImageDrawable(mArrowDrawable);
		mBackImg.setVisibility(View.VISIBLE);
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mTitleTv.setText("群发通知");
	
		new EditTextHolder(mTitleEd, mTitleEdDeleteL, null);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
		mProgressDialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		mProgressDialog.setIcon(R.drawable.hs_logo);
		mProgressDialog.setTitle("正在上传...");
		Window progressWindow = mProgressDialog.getWindow();
		progressWindow.setGravity(Gravity.CENTER);
		progressWindow.setWindowAnimations(R.style.myAnimStyte);
		// Built once and shown only after a successful reply. Both buttons clear both fields, so a
		// second tap on commit stops at the empty-title toast instead of sending the same notice
		// again.
		mAlertDialog = new AlertDialog.Builder(getActivity())
				.setIcon(R.drawable.hs_logo)
				.setTitle(getResources().getString(R.string.app_name))
				.setMessage("已成功发送通知,是否查看历史通知？")
				.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The isShowing check keeps dismiss from running on a dialog that is
						// already closed.
						if (mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}
						mContentEd.setText("");
						mTitleEd.setText("");
						Bundle bundle = new Bundle();
						bundle.putInt(Act.KEY_FRAGMENT, Act.FRAGMENT_NOFITY_LIST);
						// Opens the notice list through Act, with FRAGMENT_NOFITY_LIST as the
						// fragment key.
						Act.launch(mContext, bundle);
					}
				})
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mAlertDialog.isShowing()) {
									mAlertDialog.dismiss();
								}
								mContentEd.setText("");
								mTitleEd.setText("");
							}
						}).create();
		Window alertWindow = mAlertDialog.getWindow();
		alertWindow.setGravity(Gravity.CENTER);
		alertWindow.setWindowAnimations(R.style.myAnimStyte1);
		mCommitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String title = mTitleEd.getText().toString();
		final String content = mContentEd.getText().toString();
		// The title is checked first, so with both fields empty only the title hint appears.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.hint_title_cannot_null),
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.hint_content_cannot_null),
					Toast.LENGTH_SHORT).show();
		} else {
			// The spinner shows before dispatch. When no case below matches, nothing is sent and
			// no reply will close it, so only the back key (setCancelable(true)) dismisses it.
			mProgressDialog.show();
			if (InterFaceUtils.SCHOOL_LEADER.equals(mTeacherPositionId)) {
				// Leaders may target GRADE, CLASS or STUDENT. A tag matching none of them sends
				// nothing.
				switch (mTag) {
				case FragmentSchoolLeader.GRADE:
					//年级
					mSengMsgMode.sendGradeMsg(title,content,mValue);
					break;
				case FragmentSchoolLeader.CLASS:
					// 班级
					mSengMsgMode.sendGlassMsg(title,content,mValue);
					break;
				case FragmentSchoolLeader.STUDENT:
					// 指定学生
					mSengMsgMode.sendStudentMsg(title,content,mValue);
					break;
				}
			}else if (InterFaceUtils.SCHOOL_TEACHER.equals(mTeacherPositionId)) {
				// Teachers have only the class and student cases; a grade tag sends nothing here.
				switch (mTag) {
				case FragmentBooksTeacher.CLASS:
					// 班级
					mSengMsgMode.sendGlassMsg(title,content,mValue);
					break;
				case FragmentBooksTeacher.STUDENT:
					// 指定学生
					mSengMsgMode.sendStudentMsg(title,content,mValue);
					break;
				}
			}
		}
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status)
			throws JSONException {
		// The spinner closes on every reply, before the URL is checked, so replies for other URLs
		// also stop it.
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
		// Only the send endpoint is handled; any other reply just closes the spinner.
		if (url.endsWith(InterFaceUtils.TEACHER_SENDMSG)) {
			String state = mSengMsgMode.mSendMsgMap.get("State");
			// A missing State fails this check and falls through to the toast, which shows
			// whatever the map holds under "Message".
			if ("1".equals(state)) {
				mAlertDialog.show();
			} else {
				Toast.makeText(mContext, mSengMsgMode.mSendMsgMap.get("Message"), Toast.LENGTH_LONG)
				.show();
			}
		
		} 
		
	}

	public interface OpinionAddCallBack {
		public void goToOpinionList();
	}
}
