/*
 * Sends the current credentials and the new password, all passed in by the caller, to the
 * password-change action. The result depends on the status code. A network error shows a toast and
 * nothing else. A 200 fills mNewPasdMap from the Key/Value reply and notifies listeners. Any other
 * code is ignored.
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

public class ModifyPasswordMode extends BaseModel {
	protected static final String TAG = ModifyPasswordMode.class.getSimpleName();
	public HashMap<String, String> mNewPasdMap = new HashMap<String, String>();

	public ModifyPasswordMode(Context context) {
		super(context);
	}

	public void modityPasd(String userId, String userMobile, String userPassword, String newPassWord) {
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.EDIT_USER_PASSWORD;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", userId); // 用户id
		map.put("UserMobile", userMobile); //   用户手机号码
		map.put("UserPassWord", userPassword); // 用户密码
		map.put("NewPassWord", newPassWord); // 用户新密码
		mAQuery.ajax(url,map, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg, status);
				Log.e(TAG, "" + msg);
				// A network error only shows a toast; OnMessageResponse is not called, so
				// listeners hear nothing.
				if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error_internet), Toast.LENGTH_SHORT).show();
				} else if (status.getCode() == 200) {
					mNewPasdMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if (obj != null && obj.length() > 0) {
									mNewPasdMap.put(obj.getString("Key"), obj.getString("Value"));
								}
							} 
						}
						OnMessageResponse(url , msg , status);
					} catch (JSONException e) {
						e.printStackTrace();
						mNewPasdMap.clear(); // 没有State，页面提示网络异常
						// Unlike the other models, a parse failure still notifies listeners, with
						// an empty map.
						OnMessageResponse(url , msg , status);
					}
				}
			}

		});

	}
}
