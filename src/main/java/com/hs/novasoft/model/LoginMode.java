/*
 * Posts the phone number, password and role id to the login action without a progress dialog. The
 * callback flattens the Key/Value reply into mLoginMap, and when State is "1" it parses the
 * RongYunToken entry, whose value is itself a JSON object string, into mRongYunToken. It then
 * calls OnMessageResponse.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.itemclass.RongYunToken;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMode extends BaseModel {
	protected static final String TAG = "LoginMode";
	public HashMap<String, String> mLoginMap = new HashMap<String, String>();
	public  RongYunToken mRongYunToken;
	public LoginMode(Context context){
		super(context);
	}
	/**
	 * 登入接口
	 * @param phone 手机号码
	 * @param password 用户密码
	 * @param roleId   角色标示号
	 */
	public void login(String phone, String password, String roleId){
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.LOGIN;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserMobile", phone);  // 手机号
		map.put("UserPassWord", password); // 密码
		map.put("RoleId", roleId);       //  role

		mAQuery.ajax(url,map, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg, status);
				// the response carries the RongYun token, so only the url is logged
				Log.e(TAG, url);
				// Clearing before the empty check means a failed request leaves mLoginMap empty
				// rather than holding the previous login.
				mLoginMap.clear();
				if (TextUtils.isEmpty(msg)) { // 请求失败时没有返回内容
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							if (obj != null && obj.length() > 0) {
								mLoginMap.put(obj.getString("Key"), obj.getString("Value"));
							}
						} 
						if ("1".equals(mLoginMap.get("State"))) {
							// mRongYunToken is set only on State "1" and is never reset here, so
							// after a failed login it still holds the earlier token.
							JSONObject jsonObject = new JSONObject(mLoginMap.get("RongYunToken"));
							if (jsonObject != null && jsonObject.length()>0) {
								mRongYunToken = RongYunToken.praseJson(jsonObject);
							}
						}
					}
					// On a JSONException this is skipped, so listeners get no reply for a
					// malformed body.
					OnMessageResponse(url, msg , status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});


	}
}
