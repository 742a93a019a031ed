/*
 * Runs the account registration form with phone, password and SMS verification code fields.
 * Tapping the code button checks the network and the phone number, starts a 60-second countdown
 * driven by a main-thread Handler, and asks RegisterMode to send the code. Tapping register checks
 * the network, validates all three fields and submits them. RegisterMode reports back through
 * OnMessageResponse, which tells the two requests apart by URL suffix and reads the results from
 * its maps. On success the phone and password are returned to the caller. onDestroy removes any
 * pending countdown tick.
 */
package com.hs.novasoft;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.InstrumentedActivity;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.EditTextHolder;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.PatternMatcherUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.RegisterMode;

import org.json.JSONException;

public class RegisterActivity extends InstrumentedActivity implements
		View.OnClickListener, BusinessResponse {
	private static final String TAG = "RegisterActivity";
	private TextView mToolbatTitleTv;
	private ImageView mToolbarBackImg;
	// --------phone-----------
	private EditText mPhoneEd;
	private FrameLayout mPhoneEdDeleteL;
	// -----------password-----------
	private EditText mPasswordEd;
	private FrameLayout mPasswordEdDeleteL;

	private EditText mIdentityEd;
	private FrameLayout mIdentityEdDeleteL;
	// ------------IdentityCode-------------
	private Button mGetIndentityCodeBtn;

	private TextView mIdentityReceiverHintTv;
	// -----------register--------------------
	private Button mRegisterBtn;

	// ----------handler------------
	private Handler mHandler;
	/**
	 * Seconds left on the code countdown. It is set back to 60 when a countdown starts and after a
	 * run reaches -1.
	 */
	private int time = 60;
	private Runnable runnable;

	private RegisterMode mReMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_register);

		View v = findViewById(R.id.fragment_register_titlebar);
		mToolbarBackImg = (ImageView) v.findViewById(R.id.toolbar_back_img);
		mToolbatTitleTv = (TextView) v.findViewById(R.id.toolbar_title_tv);

		// The listener is registered before any request can be sent, so every response reaches
		// OnMessageResponse.
		mReMode = new RegisterMode(this);
		mReMode.addResponseListener(this);
		// The Handler must exist before countDown posts to it and before onDestroy removes
		// callbacks from it.
		ininHandle();
		findView();
		setView();
	}

	/***
	 * 删除倒计时回调
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a running countdown keeps reposting itself every second after the activity
		// is gone and keeps updating its views.
		mHandler.removeCallbacks(runnable);
	}

	protected void findView() {
		mPhoneEd = (EditText) findViewById(R.id.register_phone_ed);
		mPhoneEdDeleteL = (FrameLayout) findViewById(R.id.register_phone_ed_delete_fl);
		mPasswordEd = (EditText) findViewById(R.id.register_password_ed);
		mPasswordEdDeleteL = (FrameLayout) findViewById(R.id.register_password_ed_delete_fl);
		mIdentityEd = (EditText) findViewById(R.id.register_indentityCode_ed);
		mIdentityEdDeleteL = (FrameLayout) findViewById(R.id.register_indentityCode_ed_delete_fl);
		mIdentityReceiverHintTv = (TextView) findViewById(R.id.register_indentityCode_receiver_tv);
		mGetIndentityCodeBtn = (Button) findViewById(R.id.register_identity_btn);
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
	}

	protected void setView() {
		DrawerArrowDrawable mArrowDrawable = new DrawerArrowDrawable(this) {
			@Override
			public boolean isLayoutRtl() {
				return true;
			}
		};
		mArrowDrawable.setProgress(1.0f);
		mToolbarBackImg.setImageDrawable(mArrowDrawable);

		new EditTextHolder(mPhoneEd, mPhoneEdDeleteL, null);
		new EditTextHolder(mPasswordEd, mPasswordEdDeleteL, null);
		new EditTextHolder(mIdentityEd, mIdentityEdDeleteL, null);
		mGetIndentityCodeBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mToolbarBackImg.setVisibility(View.VISIBLE);
		mToolbarBackImg.setOnClickListener(this);
		mToolbatTitleTv.setText(getResources().getString(R.string.register));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_identity_btn:
			// Both network actions check connectivity first; when offline, only a toast is shown
			// and no request is sent.
			if (NetWorkUtils.isNetworkConnected(this)) {
				getIndentityCode();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.register_btn:
			if (NetWorkUtils.isNetworkConnected(this)) {
				register();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.toolbar_back_img:
			finish();
			break;
		}
	}

	/**
	 * Validation stops at the first failure, each with its own toast: phone empty, phone not
	 * matching isMobileNo, code empty after trimming, password empty. The password is not trimmed,
	 * so a password of only spaces passes.
	 */
	private void register() {

		String phone = mPhoneEd.getText().toString();
		Resources rs = getResources();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入电话号码！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!PatternMatcherUtils.isMobileNo(phone)) {
				Toast.makeText(this, rs.getString(R.string.hint_right_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String indentity = mIdentityEd.getText().toString().trim();
		if (TextUtils.isEmpty(indentity)) {
			Toast.makeText(this, rs.getString(R.string.hint_identityCode),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String password = mPasswordEd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, rs.getString(R.string.hint_null_password),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The fourth argument is a fixed string that every registration from this screen sends.
		mReMode.registerNewUser(phone, password, indentity, "家长");
	}

	private void getIndentityCode() {
		String phone = mPhoneEd.getText().toString();
		Resources rs = getResources();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, rs.getString(R.string.hint_null_phone),
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (!PatternMatcherUtils.isMobileNo(phone)) {
				Toast.makeText(this, rs.getString(R.string.hint_right_phone),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// The countdown starts before the request is sent and does not depend on the response, so
		// the button stays disabled for the full count even if sending fails.
		countDown();
		mReMode.getIdentityCode(phone);
	}

	/***
	 * 计时
	 */
	private void countDown() {
		// Each tick decrements time, then sends it as arg1. From 60 that gives ticks showing 59
		// down to 0, about 60 seconds. At -1 it stops without sending and resets time to 60.
		// A countdown still pending from an earlier tap is dropped, so only one runs.
		mHandler.removeCallbacks(runnable);
		time = 60;
		runnable = new Runnable() {
			@Override
			public void run() {
				time--;
				if (time >= 0) {
					Message message = new Message();
					message.what = 1;
					message.arg1 = time;
					mHandler.sendMessage(message);
					mHandler.postDelayed(this, 1000);
				} else {
					mHandler.removeCallbacks(this);
					time = 60;
				}
			}
		};
		// The first tick fires one second after the tap, so the hint first shows 59.
		mHandler.postDelayed(runnable, 1000);
	}

	/***
	 * 初始化handler,通知点击验证码，倒计时
	 */
	private void ininHandle() {
		// A Handler created with no arguments binds to the current thread's Looper; onCreate runs
		// on the main thread, so handleMessage may touch views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.e(TAG, "短信接口==" + msg.what + "," + msg.arg1);
				switch (msg.what) {
				case 1:
					int count = msg.arg1;
					Resources rs = getResources();
					// Ticks 59 down to 1 keep the button disabled and show the remaining seconds,
					// for example 5 formatted into sms_receive_msg. Tick 0 restores the default
					// hint and re-enables the button.
					if (count > 0) {
						mGetIndentityCodeBtn.setEnabled(false);
						String format = rs.getString(R.string.sms_receive_msg);
						// The format result goes through Html.fromHtml, so the string resource can
						// carry markup around the number.
						mIdentityReceiverHintTv.setText(Html.fromHtml(String
								.format(format, count)));
					} else {
						String hintStr = rs
								.getString(R.string.register_identity_hint);
						mIdentityReceiverHintTv.setText(hintStr);
						mGetIndentityCodeBtn.setEnabled(true);
					}
					break;
				}
			}
		};
	}

	@Override
	public void OnMessageResponse(String url, String content, AjaxStatus status)
			throws JSONException {
		// The two requests are told apart by the URL suffix; the results come from RegisterMode's
		// maps, not from the content argument.
		if (url.endsWith(InterFaceUtils.SENDMOBLEMSG)) {
			/**短信返回处理**/
			String state = mReMode.mIndentityCodeMap.get("State");
			if ("1".equals(state)) {
				Toast.makeText(this, mReMode.mIndentityCodeMap.get("Message"),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, mReMode.mIndentityCodeMap.get("Message"),
						Toast.LENGTH_SHORT).show();
			}
		} else if (url.endsWith(InterFaceUtils.REGISTER)) {
			/**注册返回**/
			String state = mReMode.mRegisterNewUserMap.get("State");
			if ("1".equals(state)) {/**注册成功*/
				Toast.makeText(this, mReMode.mRegisterNewUserMap.get("Message"),
						Toast.LENGTH_SHORT).show();
				// The result Intent returns the mobile number and password from the response map
				// under the keys UserMobile and UserPassWord, for a caller that used
				// startActivityForResult.
				Intent intent = new Intent();
				intent.putExtra("UserMobile",
						mReMode.mRegisterNewUserMap.get("UserMobile"));
				intent.putExtra("UserPassWord",
						mReMode.mRegisterNewUserMap.get("UserPassWord"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String message = mReMode.mRegisterNewUserMap.get("Message");
				// Falls back to a fixed failure text when the server sends no Message, so the
				// toast is never blank.
				if (TextUtils.isEmpty(message)) {
					message = "注册失败,请重新注册";
				}
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
