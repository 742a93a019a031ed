/*
 * Requests a student's balance data and the area data. Each reply is a JSON array of Key/Value
 * objects, and the pairs go into the public maps mYueMap and mAreaMap. Each callback logs the
 * reply, clears its map and parses into it. Only on a successful parse does it pass the result on
 * through OnMessageResponse, so a listener can read the filled map when notified.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 养成通：余额和园区页面地址
 */
public class YangChengTongMode extends BaseModel {
	protected static final String TAG = YangChengTongMode.class.getSimpleName();
	/** 余额返回的Map，Url为余额页面地址 */
	public HashMap<String, String> mYueMap = new HashMap<String, String>();
	/** 园区返回的Map，Url为园区页面地址 */
	public HashMap<String, String> mAreaMap = new HashMap<String, String>();

	public YangChengTongMode(Context context) {
		super(context);
	}

	/**
	 * 养成通余额
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 * @param StudentNo 学生编号
	 */
	public void getYangChengTongYuE(String UserId, String UserMobile, String UserPassWord, String StudentNo) {
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.YANGCHENGTONG_YUE;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", UserId);
		params.put("UserMobile", UserMobile);
		params.put("UserPassWord", UserPassWord);
		params.put("StudentNo", StudentNo);
		// The reply arrives later in callback, and the method itself returns at once. The user id,
		// mobile, password and student number go as request parameters.
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url + "\n" + json);
				// Clearing first keeps entries from an earlier reply out of this one. An empty or
				// unparseable reply still leaves the map cleared, and no listener is called.
				mYueMap.clear();
				if (parseKeyValue(json, mYueMap)) {
					OnMessageResponse(url, json, status);
				}
			}
		});
	}

	/**
	 * 养成通园区
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getYangChengTongArea(String UserId, String UserMobile, String UserPassWord) {
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.YANGCHENGTONG_AREA;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", UserId);
		params.put("UserMobile", UserMobile);
		params.put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url + "\n" + json);
				mAreaMap.clear();
				// Same order as for the balance: clear, parse, then notify only when parsing
				// succeeded.
				if (parseKeyValue(json, mAreaMap)) {
					OnMessageResponse(url, json, status);
				}
			}
		});
	}

	/**
	 * 把Key/Value数组放入map
	 * @return 解析成功返回true
	 */
	private boolean parseKeyValue(String json, HashMap<String, String> map) {
		// Null or empty text counts as failure, so no listener is notified.
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				// 跳过没有Key的对象(如末尾的date)
				if (object != null && object.has("Key")) {
					// Example: [{"Key":"Url","Value":"x"},{"date":"y"}] puts Url=x and skips the
					// second object. An object with a Key but no Value throws, and the whole parse
					// returns false.
					map.put(object.getString("Key"), object.getString("Value"));
				}
			}
			Log.e(TAG, map.toString());
			return true;
		} catch (JSONException e) {
			// Entries read before the failing element stay in the map even though false is
			// returned.
			e.printStackTrace();
			return false;
		}
	}
}
