/*
 * Signs a user in with a phone number, password and a parent or teacher role. onCreate builds a
 * LoginMode model and registers this activity as its response listener before the views are set
 * up. The login button validates input and asks the model to send the request. The reply arrives
 * in OnMessageResponse: on State "1" it saves credentials, user id, chat token and teacher
 * position to shared preferences, marks the user logged in, and replaces this screen with
 * MainActivity. Register and forgot-password screens are started for a result so they can hand
 * back a phone and password.
 */
package com.hs.novasoft;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.NetWorkUtils;
import com.hs.novasoft.function.PatternMatcherUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.model.BusinessResponse;
import com.hs.novasoft.model.LoginMode;

import org.json.JSONException;

/**
 * 登录：手机号、密码、角色（家长/教师），可记住密码；成功后进入主页
 */
public class LoginActivity extends Activity implements BusinessResponse, OnClickListener {

	/**
	 * Request codes only tell the two child screens apart when started; onActivityResult handles
	 * both results the same way.
	 */
	private static final int REQUEST_REGISTER = 1;
	private static final int REQUEST_GETBACK_PASSWORD = 2;

	private EditText mPhoneEd, mPasswordEd;
	private RadioButton mParentRb;
	private CheckBox mRememberCb;
	private Button mLoginBtn;
	private TextView mRegisterTv, mForgetTv;
	private LoginMode mLoginMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The model is created before the views because both login() and OnMessageResponse read
		// it.
		mLoginMode = new LoginMode(this);
		mLoginMode.addResponseListener(this);
		findView();
		setView();
	}

	protected void findView() {
		mPhoneEd = (EditText) findViewById(R.id.login_phone_ed);
		mPasswordEd = (EditText) findViewById(R.id.login_password_ed);
		mParentRb = (RadioButton) findViewById(R.id.login_role_parent_rb);
		mRememberCb = (CheckBox) findViewById(R.id.login_remember_cb);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegisterTv = (TextView) findViewById(R.id.login_register_tv);
		mForgetTv = (TextView) findViewById(R.id.login_forget_tv);
	}

	protected void setView() {
		// 记住密码时填入上次的手机号和密码
		if (SharedPreferencesUtils.isRemmPasd(this)) {
			mPhoneEd.setText(SharedPreferencesUtils.getMobliePhoneNum(this));
			mPasswordEd.setText(SharedPreferencesUtils.getPassword(this));
			mRememberCb.setChecked(true);
			if (SharedPreferencesUtils.getRoleId(this) == InterFaceUtils.TEACHER) {
				((RadioButton) findViewById(R.id.login_role_teacher_rb)).setChecked(true);
			}
		}
		mLoginBtn.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mForgetTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.login_register_tv:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.login_forget_tv:
			// Forgot-password runs inside the Act host, which picks the fragment to show from the
			// KEY_FRAGMENT extra.
			Intent intent = new Intent(this, Act.class);
			intent.putExtra(Act.KEY_FRAGMENT, Act.FRAGMENT_GETBACKPASSWORD);
			startActivityForResult(intent, REQUEST_GETBACK_PASSWORD);
			break;
		}
	}

	/**
	 * 与注册页相同的检查顺序：手机号为空、格式、密码为空、网络；任一失败只提示，不发送
	 */
	private void login() {
		Resources rs = getResources();
		String phone = mPhoneEd.getText().toString();
		// Checks stop at the first failure with a toast: an empty phone is reported before a
		// malformed one, and nothing is sent while offline.
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, rs.getString(R.string.hint_null_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!PatternMatcherUtils.isMobileNo(phone)) {
			Toast.makeText(this, rs.getString(R.string.hint_right_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		String password = mPasswordEd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, rs.getString(R.string.hint_null_password), Toast.LENGTH_SHORT).show();
			return;
		}
		if (!NetWorkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, rs.getString(R.string.error_hint_no_connected), Toast.LENGTH_SHORT).show();
			return;
		}
		// The role is sent as its numeric id in string form, read from the radio buttons at the
		// moment of sending.
		mLoginMode.login(phone, password, String.valueOf(getRoleId()));
	}

	private int getRoleId() {
		// Anything other than the parent button being checked counts as teacher.
		return mParentRb.isChecked() ? InterFaceUtils.PARENTS : InterFaceUtils.TEACHER;
	}

	@Override
	public void OnMessageResponse(String url, String jo, AjaxStatus status) throws JSONException {
		// Replies whose URL does not end with the login endpoint are ignored.
		if (url.endsWith(InterFaceUtils.LOGIN)) {
			if ("1".equals(mLoginMode.mLoginMap.get("State"))) {
				// Phone, password, remember flag and role are read back from the widgets, not from
				// the sent request, so edits made while the request was pending are what gets
				// saved.
				SharedPreferencesUtils.saveLoginInfo(this, mPhoneEd.getText().toString(),
						mPasswordEd.getText().toString(), mRememberCb.isChecked(), getRoleId());
				SharedPreferencesUtils.saveUserIdAndToken(this, mLoginMode.mLoginMap.get("UserId"),
						mLoginMode.mRongYunToken.getToken());
				SharedPreferencesUtils.saveTeacherPositionAndId(this,
						mLoginMode.mLoginMap.get("TeacherPosition"), mLoginMode.mLoginMap.get("TeacherPositionId"));
				SharedPreferencesUtils.saveIsLogined(this, true);
				startActivity(new Intent(this, MainActivity.class));
				// finish removes the login screen, so Back from the main screen does not return
				// here.
				finish();
			} else {
				// On failure the server's Message text is shown as is.
				Toast.makeText(this, mLoginMode.mLoginMap.get("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册和找回密码都带回手机号和密码
		if (resultCode == RESULT_OK && data != null) {
			mPhoneEd.setText(data.getStringExtra("UserMobile"));
			mPasswordEd.setText(data.getStringExtra("UserPassWord"));
		}
	}
}
