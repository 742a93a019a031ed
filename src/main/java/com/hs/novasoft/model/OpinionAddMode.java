/*
 * Submits a feedback item (title and content) along with the stored user id, mobile number and
 * password. The reply is collected as key/value pairs in mOpinionMap. commitOpinion builds the
 * request parameters and sends them. Its callback fills the map first and only then calls
 * OnMessageResponse, so a listener reads the map once it is populated.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.function.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见添加类
 * 
 */
public class OpinionAddMode extends BaseModel {
	protected static final String TAG = "OpinionAddMode";

	/**
	 * Filled by each successful reply and never cleared, so keys from an earlier submission remain
	 * unless the server sends them again with new values.
	 */
	public HashMap<String, String> mOpinionMap = new HashMap<String, String>();

	public OpinionAddMode(Context context) {
		super(context);

	}

	/**
	 * 提交意见
	 * 
	 * @param title
	 *            意见标题
	 * @param content
	 *            意见内容
	 */

	public void commitOpinion(String title, String content) {

		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.ADDOPINION;
		Map<String, String> params = new HashMap<String, String>();

		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));// 用户Id
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));// 用户手机号
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));// 用户密码
		params.put("OpinionTitle", title); // 意见标题
		params.put("OpinionContent", content); // 意见内容
		
		AjaxCallback<String> aQueryCallBack = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				Log.e(TAG, url + "====" + result);
				// Only HTTP 200 is parsed; any other code shows the error_internet toast and
				// forwards nothing.
				if (status.getCode() == 200) {
					try {
						JSONArray jsonArray = new JSONArray(result);
						// An empty array skips OnMessageResponse, so a caller gets no notification
						// when the server returns an empty list.
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObj = (JSONObject) jsonArray
										.get(i);
								mOpinionMap.put(jsonObj.getString("Key"),
										jsonObj.getString("Value"));
							}
							OnMessageResponse(url, result, status);
						}
					} catch (JSONException e) {
						// A malformed reply, or an entry without Key or Value, is only logged;
						// pairs stored before the failure stay in the map and no response is
						// forwarded.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, R.string.error_internet, Toast.LENGTH_SHORT).show();
				}
			}
		};

		mAQuery.ajax(url, params, String.class, aQueryCallBack);

	}
}
