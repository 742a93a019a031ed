package com.hs.novasoft;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.InstrumentedActivity;

import com.hs.novasoft.itemclass.UseInfo;

import io.rong.imlib.model.Conversation;

/***
 * 个人信息界面
 * 
 *
 */
@SuppressLint("DefaultLocale")
public class PersonInfoActivity extends InstrumentedActivity implements
		View.OnClickListener {
	/**
	 * Extra keys a caller sets when starting this screen: the KEY_USEID value becomes the
	 * conversation targetId, KEY_TITLE is shown as the name and passed as the conversation title,
	 * and KEY_TEL is shown and dialled.
	 */
	public static final String KEY_USEID = "useid";
	public static final String KEY_PARCELABLE = "UseInfo";
	public static final String KEY_TITLE = "title";
	public static final String KEY_TEL = "tel";
	// -------------UI---------------
	private ImageView mBackImg;
	private TextView mTitleTv;

	private ImageView mHeadIcon;

	private TextView mNameTv;
	private TextView mTelTv;

	private Button mConversationBtn;
	private Button mVideoBtn;
	private Button mTelBtn;

	// --------------data-----------------
	private UseInfo mUseInfo;
	private String mUseid;
	private String mTitle;
	private String mTel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		Intent intent = getIntent();
		mUseid = intent.getStringExtra(KEY_USEID);
		mTitle = intent.getStringExtra(KEY_TITLE);
		mTel = intent.getStringExtra(KEY_TEL);
		// This is the private no-argument helper below, not Activity.findViewById(int); it must
		// run before setView, which uses the views it binds.
		findViewById();
		setView();
	}

	private void findViewById() {
		View v = findViewById(R.id.act_person_toolbar_layout);
		mBackImg = (ImageView) v.findViewById(R.id.toolbar_back_img);
		mBackImg.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) v.findViewById(R.id.toolbar_title_tv);
		mHeadIcon = (ImageView) findViewById(R.id.act_person_img);
		mNameTv = (TextView) findViewById(R.id.act_person_name_tv);
		mTelTv = (TextView) findViewById(R.id.act_person_phone_tv);

		mConversationBtn = (Button) findViewById(R.id.act_person_conversation_btn);
		mVideoBtn = (Button) findViewById(R.id.act_person_video_btn);
		mTelBtn = (Button) findViewById(R.id.act_person_tel_btn);
	}

	private void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1.0f);
		mBackImg.setImageDrawable(mArrowDrawable);

		mTitleTv.setText(getResources().getString(R.string.person_title));
		mNameTv.setText(mTitle);
		mTelTv.setText(mTel);
		mBackImg.setOnClickListener(this);
		mConversationBtn.setOnClickListener(this);
		mVideoBtn.setOnClickListener(this);
		mTelBtn.setOnClickListener(this);
		// The tel button gets a listener but is then hidden, so its branch in onClick only runs if
		// it is made visible again.
		mTelBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the back image id comes from the toolbar layout included in this
		// screen.
		switch (v.getId()) {
		case R.id.act_person_conversation_btn:
			personConversation();
			break;
		case R.id.act_person_video_btn:
			personTel();
			// 视频通话
			break;
		case R.id.act_person_tel_btn:
			personTel();
			break;
		case R.id.toolbar_back_img:
			finish();
			break;

		}
	}

	private void personConversation() {
		// Without a user id there is no conversation target, so the tap does nothing.
		if (!TextUtils.isEmpty(mUseid)) {
			Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName)
					.buildUpon().appendPath("conversation")
					.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
					.appendQueryParameter("targetId", mUseid)
					.appendQueryParameter("title", mTitle) // 传入会话页面标题，可以为目标用户的名称，也可以是当前讨论组的名称
					.build();
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	private void personVideo() {

	}

	private void personTel() {
		// Does nothing for a null or empty number. ACTION_CALL places the call directly and needs
		// the CALL_PHONE permission to start.
		if (!TextUtils.isEmpty(mTel)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + mTel));
			startActivity(intent);
		}
	}

}
