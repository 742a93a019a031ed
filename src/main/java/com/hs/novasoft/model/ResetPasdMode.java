/*
 * Drives the forgotten-password flow in two requests. getIdentityCode requests a verification code
 * for a mobile number from the forget-password endpoint. resetPassword then submits the number,
 * the new password, the received code and a role id. Replies are JSON arrays of Key/Value objects
 * written into mIndentityCodeMap or mResetPasdMap, after which OnMessageResponse is called. A
 * network error shows the error_internet string as a toast.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码的控制类
 */

public class ResetPasdMode extends BaseModel {

	protected static final String TAG = "ResetPasdMode";

	public ResetPasdMode(Context context) {
		super(context);

	}

	/**
	 * Both maps persist across calls and are never cleared, so keys from an earlier attempt can
	 * still be read.
	 */
	public HashMap<String, String> mIndentityCodeMap = new HashMap<String, String>();

	public HashMap<String, String> mResetPasdMap = new HashMap<String, String>();

	/**
	 * 获取手机验证码
	 * 
	 * @param UserMobile
	 *            :用户手机号
	 * 
	 */

	public void getIdentityCode(final String UserMobile) {

		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.FORGET_PASSWORD_SENDMOBILEMSG;

		Map<String, String> params = new HashMap<String, String>();
		params.put("UserMobile", UserMobile);
		AjaxCallback<String> aQueryCallBack = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);

				// The toast text comes from the error_internet resource. Codes other than a
				// network error and 200 are ignored, with no toast and no response.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {// 网络异常

					String errorStr = mContext.getResources().getString(
							R.string.error_internet);
					Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
				} else if (status.getCode() == 200) {

					Log.i(TAG, "url==getIdentityCode==" + result);

					JSONArray jsonArray;

					try {
						jsonArray = new JSONArray(result);
						if (jsonArray != null && jsonArray.length() > 0) {

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject jsonObj = (JSONObject) jsonArray
										.get(i);

								// Skipping empty objects keeps getString from throwing on an entry
								// with no fields.
								if (jsonObj != null && jsonObj.length() > 0) {

									mIndentityCodeMap.put(jsonObj
											.getString("Key"), jsonObj
											.getString("Value"));

								}
							}
						}
						// Reached for an empty array too, so listeners are notified even when
						// nothing was stored.
						OnMessageResponse(url, result, status);
					} catch (JSONException e) {
						// A JSONException from a malformed body, or from a missing Key or Value,
						// aborts before OnMessageResponse; pairs already stored stay in the map.
						e.printStackTrace();
					}

				}

			}
		};

		mAQuery.ajax(url, params, String.class, aQueryCallBack);

	}

	/**
	 * 忘记密码
	 * 
	 * @param UserMobile
	 *            :用户手机号 UserPassword:用户密码 MobileCode:验证码 RoleId:用户角色
	 * 
	 */

	public void resetPassword(final String UserMobile, String UserPassword,
			String MobileCode, String RoleId) {

		// Uses the same four parameter names as registration and differs only in the endpoint
		// constant; UserPassword carries the new password.
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.FORGET_PASSWORD;

		Map<String, String> params = new HashMap<String, String>();
		params.put("UserMobile", UserMobile);
		params.put("UserPassWord", UserPassword);
		params.put("MobileCode", MobileCode);
		params.put("RoleId", RoleId);

		AjaxCallback<String> aQueryCallBack = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);

				// Same handling as the code request: only a network error and 200 are acted on.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {// 网络异常
					String errorStr = mContext.getResources().getString(
							R.string.error_internet);
					Toast.makeText(mContext, errorStr, Toast.LENGTH_SHORT).show();
				} else if (status.getCode() == 200) {
					Log.i(TAG, url + "==resetPassword==" + result);

					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(result);

						if (jsonArray != null && jsonArray.length() > 0) {

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject jsonObj = (JSONObject) jsonArray
										.get(i);
								if (jsonObj != null && jsonObj.length() > 0) {
									mResetPasdMap.put(jsonObj.getString("Key"),
											jsonObj.getString("Value"));
								}
							}

						}
						// Fires once after every pair of a 200 reply has been stored in
						// mResetPasdMap, including when the array was empty.
						OnMessageResponse(url, result, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		};

		mAQuery.ajax(url, params, String.class, aQueryCallBack);
	}
}
