/*
 * Loads the user's feedback list page by page. getOpinionList always fetches page 1 and replaces
 * mOpinionArrays, while getMoreOpinionList fetches page mCurPageIndex and appends to it. To page
 * forward, a caller checks isLastPageIndex, calls nextPageIndex, then calls getMoreOpinionList.
 * Both replies share one layout: an array whose leading entries are Key/Value status pairs and
 * whose last entry holds the records under "date". The parsed State, PageCount and TotalCount feed
 * the paging check.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.Opinion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见列表的控制类
 * 
 */
public class OpinionListMode extends BaseModel {
	protected static final String TAG = "OpinionListMode";

	/**
	 * Status pairs of the latest reply, cleared at the start of every non-empty reply.
	 */
	public HashMap<String, String> mOpinionListMap = new HashMap<String, String>();

	/**
	 * Accumulated Opinion records: reset by a first-page load and appended to by later pages.
	 */
	public ArrayList<Opinion> mOpinionArrays = new ArrayList<Opinion>();

	/**
	 * Number of records requested per page, sent as the PageSize parameter by both requests.
	 */
	private static final int PAGESIZE = 10;

	/**
	 * mPageCount and mTotalCount stay 0 until a reply with State "1" arrives, so isLastPageIndex
	 * reports true before the first successful load.
	 */
	private int mPageCount = 0;
	private int mTotalCount = 0;
	private int mCurPageIndex = 1;// 当前页面index

	public OpinionListMode(Context context) {
		super(context);

	}

	/**
	 * 获取我的意见（第一页）
	 */
	public void getOpinionList() {

		// Reset before the params are built, so a refresh always requests page 1 no matter how far
		// earlier paging went.
		mCurPageIndex = 1;
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_OPINION_LIST;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", mCurPageIndex + "");// 当前页码
		params.put("PageSize", PAGESIZE + "");// 每页多少条数据
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));// 用户Id
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		
		AjaxCallback<String> aQueryCallBack = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				Log.e(TAG, url + "====" + result);
				// A null or empty body returns early, leaving both the map and the list untouched
				// and sending no response.
				if (TextUtils.isEmpty(result)) {
					return;
				}

				mOpinionListMap.clear();
				// The list is cleared only once a non-empty reply arrives, so the old records stay
				// if the request returns nothing.
				mOpinionArrays.clear();

				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray != null && jsonArray.length() > 0) {
						// The bound stops one short because the last element is the record object,
						// not a Key/Value pair; with 4 elements, indexes 0 to 2 are pairs and
						// index 3 holds the records.
						for (int i = 0; i < jsonArray.length() - 1; i++) {
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							mOpinionListMap.put(jsonObj.getString("Key"),
									jsonObj.getString("Value"));
						}

						Log.e(TAG, mOpinionListMap.toString());

						// Only State "1" updates the counts and records and notifies listeners;
						// any other State leaves the list cleared and sends no response.
						if ("1".equals(mOpinionListMap.get("State"))) {
							mPageCount = Integer.parseInt(mOpinionListMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mOpinionListMap
									.get("TotalCount"));

							JSONObject jsonObject = (JSONObject) jsonArray
									.get(jsonArray.length() - 1);

							if (jsonObject != null && jsonObject.length() > 0) {

								Log.e(TAG, jsonObject.getString("date"));

								// The "date" value is a string containing a JSON array, so it is
								// parsed a second time. Each element becomes an Opinion through
								// Opinion.praseJson, and null results are dropped.
								JSONArray dataJsonArray = new JSONArray(
										jsonObject.getString("date"));

								if (dataJsonArray != null
										&& dataJsonArray.length() > 0) {

									for (int j = 0; j < dataJsonArray.length(); j++) {

										JSONObject dataModel = dataJsonArray
												.getJSONObject(j);

										Opinion opinion = Opinion
												.praseJson(dataModel);

										if (opinion != null) {
											mOpinionArrays.add(opinion);

											Log.e(TAG,
													"-----------------");
											Log.e(TAG, opinion.toString());
											Log.e(TAG,
													"-----------------");
										}
									}
								}
							}

							OnMessageResponse(url, result, status);
						}
					}
				} catch (JSONException e) {
					// A parse failure is only logged; records added before it stay in the list and
					// no response is sent.
					e.printStackTrace();
				}
			}
		};

		mAQuery.ajax(url, params, String.class, aQueryCallBack);
	}

	/**
	 * 获取更多的意见（当前页码）
	 */
	public void getMoreOpinionList() {

		// mCurPageIndex is not advanced here. Call nextPageIndex first, or the same page is
		// requested again and its records are appended a second time.
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_OPINION_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));// 当前页码
		params.put("PageSize", PAGESIZE + "");// 每页多少条数据
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));// 用户Id
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		
		AjaxCallback<String> aQueryCallBack = new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				super.callback(url, result, status);
				Log.e(TAG, url + "====" + result);
				if (TextUtils.isEmpty(result)) {
					return;
				}

				// Only the status map is cleared; mOpinionArrays is kept so this page's records
				// follow those already loaded.
				mOpinionListMap.clear();

				try {
					JSONArray jsonArray = new JSONArray(result);
					if (jsonArray != null && jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length() - 1; i++) {
							JSONObject jsonObj = (JSONObject) jsonArray.get(i);
							mOpinionListMap.put(jsonObj.getString("Key"),
									jsonObj.getString("Value"));
						}

						Log.e(TAG, mOpinionListMap.toString());

						if ("1".equals(mOpinionListMap.get("State"))) {
							mPageCount = Integer.parseInt(mOpinionListMap
									.get("PageCount"));
							mTotalCount = Integer.parseInt(mOpinionListMap
									.get("TotalCount"));

							JSONObject jsonObject = (JSONObject) jsonArray
									.get(jsonArray.length() - 1);

							if (jsonObject != null && jsonObject.length() > 0) {

								Log.e(TAG, jsonObject.getString("date"));

								JSONArray dataJsonArray = new JSONArray(
										jsonObject.getString("date"));

								if (dataJsonArray != null
										&& dataJsonArray.length() > 0) {

									for (int j = 0; j < dataJsonArray.length(); j++) {

										JSONObject dataModel = dataJsonArray
												.getJSONObject(j);

										Opinion opinion = Opinion
												.praseJson(dataModel);

										if (opinion != null) {
											mOpinionArrays.add(opinion);

											Log.e(TAG,
													"-----------------");
											Log.e(TAG, opinion.toString());
											Log.e(TAG,
													"-----------------");
										}
									}
								}
							}
							OnMessageResponse(url, result, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		mAQuery.ajax(url, params, String.class, aQueryCallBack);

	}


	/**
	 * 判断是不是最后一页
	 * @return
	 */
	public boolean isLastPageIndex(){

		// True when no successful reply has set the counts, or when the current page has reached
		// PageCount. With PageCount 3, page 2 gives false and page 3 gives true.
		if (mTotalCount<=0||mPageCount<=0||mCurPageIndex>=mPageCount) {
			
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * 进入下一页
	 */
	public void nextPageIndex(){
		// Only advances the counter; nothing is requested until getMoreOpinionList is called.
		mCurPageIndex++;
	}
}
