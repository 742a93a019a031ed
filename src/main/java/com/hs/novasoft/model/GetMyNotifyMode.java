/*
 * Loads notices for the stored user: an unread count, plus paged lists of notices either received
 * or sent by a teacher. Credentials are read from SharedPreferencesUtils for every request. List
 * responses use one layout: Key/Value status pairs, then a final object whose "date" field carries
 * the notice array, decoded with Gson. First-page methods reset paging and replace mNotifyList,
 * while "more" methods request mCurPageIndex and append to it. Callers therefore call
 * nextPageIndex before each "more" request and stop once isLastPageIndex is true. Results reach
 * listeners through OnMessageResponse, and listeners read the public fields.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.NotifyMsg;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知请求
 * 
 */
public class GetMyNotifyMode extends BaseModel {
	protected final static String TAG = "GetMyNotifyMode";
	/**
	 * Status pairs, plus the count values for the unread call. Every list callback clears it
	 * first, so it only ever reflects the latest response.
	 */
	public HashMap<String, String> mNotifyMap = new HashMap<String, String>();
	/**
	 * Notices collected across pages, in the order the server returned them.
	 */
	public LinkedList<NotifyMsg> mNotifyList = new LinkedList<NotifyMsg>();
	private static GetMyNotifyMode notifyMode;
	/**
	 * Sent as PageSize with every list request.
	 */
	private static final int PAGESIZE = 10;
	private int mPageCount = 0;// 总页数
	private int mTotalCount = 0;// 消息总条数
	/**
	 * Starts at 1. It is reset by the first-page methods and advanced only by nextPageIndex.
	 */
	private int mCurPageIndex = 1;// 当前页数

	private Gson mGson = new Gson();

	/**
	 * Creates the instance on first use, and later calls return it whatever context they pass.
	 */
	public static GetMyNotifyMode getinstance(Context context) {
		if (notifyMode == null) {
			notifyMode = new GetMyNotifyMode(context);
		}
		return notifyMode;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public GetMyNotifyMode(Context context) {
		super(context);
	}

	/**
	 * 获取未读消息数
	 */
	public void getNoReadNotifyNum() {

		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETMYTONGZHI_NOREADNUM;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId",
				SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",
				SharedPreferencesUtils.getPassword(mContext));

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				super.callback(url, str, status);
				// Unlike the list calls, an empty body here leaves mNotifyMap untouched and
				// notifies nobody.
				if (!TextUtils.isEmpty(str)) {
					Log.e(TAG, "No Read Num:" + str);
					mNotifyMap.clear();
					JSONArray jArray;
					JSONObject json = null;
					String key = null;
					String value = null;
					try {
						jArray = new JSONArray(str);
						if (jArray != null && jArray.length() > 0) {
							// Every element is read as a Key/Value pair, because this response has
							// no trailing payload object.
							for (int i = 0; i < jArray.length(); i++) {
								json = (JSONObject) jArray.get(i);
								key = json.getString("Key");
								value = json.getString("Value");
								mNotifyMap.put(key, value);
							}
						}
						Log.e(TAG, mNotifyMap.toString());
						OnMessageResponse(url, str, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	/**
	 * 通知公告列表
	 */
	public void getNotifyList() {
		// Resets paging so later "more" requests continue from here. With PageCount 3: first load
		// at page 1, then nextPageIndex gives 2 and 3, and isLastPageIndex turns true at 3.
		mCurPageIndex = 1;
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETMYTONGZHI;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId",
				SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",
				SharedPreferencesUtils.getPassword(mContext));

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				super.callback(url, str, status);
				Log.e(TAG, url + "====" + str);
				// Cleared before the empty check, so a later reader finds no State after an empty
				// reply.
				mNotifyMap.clear();
				if (TextUtils.isEmpty(str)) {
					return;
				}
				JSONArray jArray;
				JSONObject json = null;
				try {
					jArray = new JSONArray(str);
					if (jArray != null && jArray.length() > 0) {
						// The last element is the payload, so only the elements before it are read
						// as status pairs.
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							mNotifyMap.put(json.getString("Key"),
									json.getString("Value"));
						}

						if ("1".equals(mNotifyMap.get("State"))) {
							// PageCount and TotalCount must be numeric strings, because parseInt
							// throws NumberFormatException, which the catch below does not handle.
							mPageCount = Integer.parseInt(mNotifyMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mNotifyMap
									.get("TotalCount"));
							json = (JSONObject) jArray.get(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								// The list is replaced only when a payload object is present, so a
								// success with an empty payload keeps the old notices.
								mNotifyList.clear();
								String msgs = json.getString("date");
								// The anonymous TypeToken subclass carries the generic
								// LinkedList<NotifyMsg> type to Gson.
								Type listType = new TypeToken<LinkedList<NotifyMsg>>() {
								}.getType();
								LinkedList<NotifyMsg> list = mGson.fromJson(msgs, listType);
								if (list != null) {
									mNotifyList.addAll(list);
								}
							}
							OnMessageResponse(url, str, status);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					mNotifyMap.clear(); // 没有State，页面按失败处理
					// Of the list methods, this is the only one that notifies listeners after a
					// JSONException.
					OnMessageResponse(url, str, status);
				}

			}
		});
	}

	/**
	 * 更多数据
	 */
	public void getMoreNotifyList() {
		// mCurPageIndex is not changed here, so without a prior nextPageIndex call the same page
		// is fetched again.
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETMYTONGZHI;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId",
				SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",
				SharedPreferencesUtils.getPassword(mContext));

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				super.callback(url, str, status);
				Log.e(TAG, url + "====" + str);
				mNotifyMap.clear();
				if (TextUtils.isEmpty(str)) {
					return;
				}
				JSONArray jArray;
				JSONObject json = null;
				try {
					jArray = new JSONArray(str);
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							mNotifyMap.put(json.getString("Key"),
									json.getString("Value"));
						}
						if ("1".equals(mNotifyMap.get("State"))) {
							mPageCount = Integer.parseInt(mNotifyMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mNotifyMap
									.get("TotalCount"));
							json = (JSONObject) jArray.get(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								
								String msgs = json.getString("date");
								Type listType = new TypeToken<LinkedList<NotifyMsg>>() {
								}.getType();
								LinkedList<NotifyMsg> list = mGson.fromJson(msgs, listType);
								if (list != null) {
									// Appends without clearing, which is how pages accumulate.
									mNotifyList.addAll(list);
								}
							}
						}
					}

					// Listeners are notified whenever the body parsed, even when State is not "1".
					OnMessageResponse(url, str, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 教师曾经发过的通知
	 */
	public void getTeacherNotifyList() {
		// Uses the same fields as the received-notice methods, so loading this list replaces
		// whatever they stored.
		mCurPageIndex = 1;
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETTEACHERTONGZHI;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId",
				SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",
				SharedPreferencesUtils.getPassword(mContext));

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				super.callback(url, str, status);
				Log.e(TAG, url + "====" + str);
				mNotifyMap.clear();
				if (TextUtils.isEmpty(str)) {
					return;
				}
				JSONArray jArray;
				JSONObject json = null;
				try {
					jArray = new JSONArray(str);
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							mNotifyMap.put(json.getString("Key"),
									json.getString("Value"));
						}

						if ("1".equals(mNotifyMap.get("State"))) {
							mPageCount = Integer.parseInt(mNotifyMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mNotifyMap
									.get("TotalCount"));
							json = (JSONObject) jArray.get(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								mNotifyList.clear();
								String msgs = json.getString("date");
								Type listType = new TypeToken<LinkedList<NotifyMsg>>() {
								}.getType();
								LinkedList<NotifyMsg> list = mGson.fromJson(msgs, listType);
								if (list != null) {
									mNotifyList.addAll(list);
								}
							}
							// Listeners hear only about State "1". A JSON error here is just
							// printed.
							OnMessageResponse(url, str, status);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 教师曾经发过的通知，更多数据
	 */
	public void getMoreTeacherNotifyList() {
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETTEACHERTONGZHI;
		Map<String, String> params = new HashMap<String, String>();
		// Same paging contract as getMoreNotifyList: call nextPageIndex first.
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId",
				SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",
				SharedPreferencesUtils.getPassword(mContext));

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String str, AjaxStatus status) {
				super.callback(url, str, status);
				Log.e(TAG, url + "====" + str);
				mNotifyMap.clear();
				if (TextUtils.isEmpty(str)) {
					return;
				}
				JSONArray jArray;
				JSONObject json = null;
				try {
					jArray = new JSONArray(str);
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							mNotifyMap.put(json.getString("Key"),
									json.getString("Value"));
						}
						if ("1".equals(mNotifyMap.get("State"))) {
							mPageCount = Integer.parseInt(mNotifyMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mNotifyMap
									.get("TotalCount"));
							json = (JSONObject) jArray.get(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								
								String msgs = json.getString("date");
								Type listType = new TypeToken<LinkedList<NotifyMsg>>() {
								}.getType();
								LinkedList<NotifyMsg> list = mGson.fromJson(msgs, listType);
								if (list != null) {
									mNotifyList.addAll(list);
								}
							}
						}
					}

					// Listeners are notified for any parsed body, so they must check State in
					// mNotifyMap.
					OnMessageResponse(url, str, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 是否最后一页
	 * 
	 * @return
	 */
	public boolean isLastPageIndex() {
		// True when no data has been counted yet or the current page has reached PageCount. For
		// example, TotalCount 0 gives true, and page 2 of 3 gives false.
		if (mTotalCount <= 0 || mPageCount <= 0 || mCurPageIndex >= mPageCount) {
			return true;
		}
		return false;
	}

	/**
	 * 下一页码
	 */
	public void nextPageIndex() {
		// Only increments. Nothing here checks it against mPageCount, so callers test
		// isLastPageIndex first.
		mCurPageIndex++;
	}
}
