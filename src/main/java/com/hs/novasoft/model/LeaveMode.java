/*
 * Sends the leave-request actions for parents and teachers (submit, delete, audit, history) and
 * keeps the latest replies as public fields for listeners to read. Each method builds a parameter
 * map from the stored login plus its own arguments and posts it through mAQuery with a progress
 * dialog. The callback flattens the reply's Key/Value array into that action's map, then calls
 * OnMessageResponse from BaseModel. Both roles' history calls share mHistoryLeaveMap and
 * mStuLeaves. A first-page fetch resets the list and a more-fetch appends to it, so a more-fetch
 * needs a first-page fetch before it.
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
import com.hs.novasoft.R;
import com.hs.novasoft.customView.CustomProgressDialog;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.StuLeave;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveMode extends BaseModel {
	protected static final String TAG = LeaveMode.class.getSimpleName();
	/**
	 * 结果码: 失败
	 */
	public static final int STATE_FAIL = -1;
	/**
	 * 结果码: 请假 待审核 
	 */
	public static final int STATE_WAIT = 0;
	/**
	 * 结果码: 已审核通过
	 */
	public static final int STATE_THROUGH = 1;
	
	/**
	 * 家长请假返回 
	 */
	public HashMap<String, String> mStuLeaveParentMap = new HashMap<String, String>();
	/**
	 *   删除 请假返回
	 */
	public HashMap<String, String> mDeteleMap = new HashMap<String, String>();
	/**
	 *   老师批假返回映射
	 */
	public HashMap<String, String> mStuLeaveTeacherMap = new HashMap<String, String>();
	/**
	 *   老师 批假/审核
	 */
	public HashMap<String, String> mStuLeaveAuditMap = new HashMap<String, String>();
	/**
	 *   家长请假/老师批假 历史返回 (不含最后一项列表数据)
	 */
	public HashMap<String, String> mHistoryLeaveMap = new HashMap<String, String>();
	/**
	 *  历史请假list
	 */
	public ArrayList<StuLeave> mStuLeaves = new ArrayList<StuLeave>();

	/**
	 * Pages are numbered from 1, and the first-page fetches always send this value. This is also
	 * why the more-fetches add 1 to the number of pages already held.
	 */
	protected static final int PAGE_INDEX = 1;
	/**
	 * Sent as PageSize, and also used to turn the number of held rows back into a page count, so
	 * both uses depend on this one value.
	 */
	protected static final int PAGE_SIZE = 10;
	public LeaveMode(Context context) {
		super(context);
	}

	/**
	 *      家长请假
	 */
	public void parentsStuAskLeave(String FromTeacherId, String StudentNo, String QingJiaStartTime, String QingJiaEndTime,
			String QingJiaLiYou) {
		// The request target is the fixed base address plus the action constant from
		// InterFaceUtils. The map below carries the request parameters.
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.PARENTS_STU_ASK_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		// Credentials are read from SharedPreferencesUtils on every call, so the request uses
		// whatever login is stored at that moment.
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码

		map.put("FromTeacherId", FromTeacherId); // 班主任id
		map.put("StudentNo", StudentNo); // 请假生id
		map.put("QingJiaStartTime", QingJiaStartTime); // 请假开始时间
		map.put("QingJiaEndTime", QingJiaEndTime); // 请假结束时间
		map.put("QingJiaLiYou", QingJiaLiYou); // 请假原因

		String msg = mContext.getString(R.string.leave_submit);
		// mAQuery.progress shows this dialog while the request runs. Its text here is the submit
		// message.
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				// An empty body returns before OnMessageResponse, so no listener is told, and
				// mStuLeaveParentMap keeps whatever the previous reply left in it.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					// The reply is a JSON array of objects, each holding a Key and a Value, for
					// example [{"Key":"State","Value":"1"}], which becomes the map entry State ->
					// 1.
					JSONArray jsonArray = new JSONArray(msg);
					if (jsonArray != null && jsonArray.length() > 0) {
						// The map is cleared only for a non-empty array, so a reply of [] still
						// reaches OnMessageResponse with the previous reply's entries.
						mStuLeaveParentMap.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							// Empty objects are skipped. A missing Key or Value makes getString
							// throw JSONException, which stops parsing with the map only partly
							// filled.
							if (obj != null && obj.length() > 0) {
								mStuLeaveParentMap.put(obj.getString("Key"), obj.getString("Value"));
							}
						} 
					}
					// Listeners are notified only after the whole array is read. On a
					// JSONException they are never notified.
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 *     家长 删除 
	 */
	public void parentsDeteleLeave(String QingQingId) {
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.PARENTS_DELETE_LEAVE; 
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码

		// Only the leave id is added to the credentials; the reply is handled the same way as a
		// parent submit but lands in mDeteleMap.
		map.put("QingQingId", QingQingId); // 请假Id
		
		String msg = mContext.getString(R.string.leave_submit);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				// An empty body returns without notifying listeners and leaves mDeteleMap
				// unchanged.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if (jsonArray != null && jsonArray.length() > 0) {
						// The map is cleared only when the array has entries, so an empty array
						// keeps the previous delete result.
						mDeteleMap.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							if (obj != null && obj.length() > 0) {
								mDeteleMap.put(obj.getString("Key"), obj.getString("Value"));
							}
						} 
					}
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 *   请假历史 家长 
	 */
	public void parentsFetchStuLeaveHistory() {
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.PARENTS_HISTORY_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码
		// The first page is always requested, so this call restarts the history from the top.
		map.put("PageIndex", String.valueOf(PAGE_INDEX)); 
		map.put("PageSize", String.valueOf(PAGE_SIZE)); 

		// The dialog uses the loading message here, not the submit message.
		String msg = mContext.getString(R.string.xlistview_header_hint_loading);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				if (!TextUtils.isEmpty(msg)) {
					// The map is cleared before parsing, even when the body then fails as JSON, so
					// readers find no State after a bad reply.
					mHistoryLeaveMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if (jsonArray != null && jsonArray.length() > 0) {
							// The loop stops one element short because the last element holds the
							// list, not a Key/Value pair. With 4 elements, indexes 0 to 2 fill the
							// map and index 3 is left for the list.
							for (int i = 0; i < jsonArray.length()-1; i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if (obj != null && obj.length() > 0) {
									mHistoryLeaveMap.put(obj.getString("Key"), obj.getString("Value"));
								}
							} 
							// The list is read only when State is the string "1". Any other State
							// leaves mStuLeaves as it was.
							if ("1".equals(mHistoryLeaveMap.get("State"))) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<StuLeave>>(){}.getType();
								// The last element's "date" entry is itself a JSON string of
								// StuLeave records, which Gson turns into a list through the
								// TypeToken.
								ArrayList<StuLeave> stuLeaves = gson.fromJson(jsonArray.getJSONObject(jsonArray.length()-1).getString("date"), listType);
								// Clearing makes this a fresh first page and drops any rows
								// gathered by earlier more-fetches, even when the new page comes
								// back empty.
								mStuLeaves.clear();
								if (stuLeaves != null && stuLeaves.size() > 0) {
									mStuLeaves.addAll(stuLeaves);
								}
								Log.i(TAG, "-----------------------");
								Log.i(TAG, mStuLeaves.toString());
								Log.i(TAG, "-----------------------");
							}
						}
						// Listeners are notified whether or not State was "1", so they must check
						// mHistoryLeaveMap themselves.
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 *   更多 请假历史列表  家长
	 */
	public void parentsFetchMoreStuLeaveHistory() {
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.PARENTS_HISTORY_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码
		// Worked values: 0 rows held asks for page 1, 10 rows asks for page 2, and 15 rows gives
		// 24/10 = 2, plus 1, so page 3.
		map.put("PageIndex", String.valueOf((mStuLeaves.size() + PAGE_SIZE - 1)/PAGE_SIZE + 1)); // a partial last page is held whole: ask for the page after it
		map.put("PageSize", String.valueOf(PAGE_SIZE)); 

		String msg = mContext.getString(R.string.xlistview_header_hint_loading);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				if (!TextUtils.isEmpty(msg)) {
					// Cleared before parsing, as in the first-page fetch; only mStuLeaves is kept
					// across calls.
					mHistoryLeaveMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length()-1; i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if (obj != null && obj.length() > 0) {
									mHistoryLeaveMap.put(obj.getString("Key"), obj.getString("Value"));
								}
							} 
							if ("1".equals(mHistoryLeaveMap.get("State"))) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<StuLeave>>(){}.getType();
								ArrayList<StuLeave> stuLeaves = gson.fromJson(jsonArray.getJSONObject(jsonArray.length()-1).getString("date"), listType);
								// Rows are appended after those already held. An empty page adds
								// nothing, so the next call computes the same page index again.
								if (stuLeaves != null && stuLeaves.size() > 0) {
									mStuLeaves.addAll(stuLeaves);
								}
								Log.i(TAG, "-----------------------");
								Log.i(TAG, mStuLeaves.toString());
								Log.i(TAG, "-----------------------");
							}
						}
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 * 老师 给学生请假
	 * @param StudentNo   学生id
	 * @param QingJiaStartTime 请假开始时间
	 * @param QingJiaEndTime	请假结束时间
	 * @param QingJiaLiYou		请假原因
	 */
	public void teachersStuAskLeave(String StudentNo, String QingJiaStartTime, String QingJiaEndTime, String QingJiaLiYou) {
		// Unlike the parent submit, no FromTeacherId is sent; the logged-in user comes only from
		// the stored credentials.
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.TEACHERS_STU_ASK_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码

		map.put("StudentNo", StudentNo); //  学生id
		map.put("QingJiaStartTime", QingJiaStartTime); // 请假开始时间
		map.put("QingJiaEndTime", QingJiaEndTime); // 请假结束时间
		map.put("QingJiaLiYou", QingJiaLiYou); // 请假原因


		String msg = mContext.getString(R.string.leave_submit);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg );
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				// An empty body returns without notifying listeners and leaves mStuLeaveTeacherMap
				// unchanged.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if (jsonArray != null && jsonArray.length() > 0) {
						// The map is cleared only for a non-empty array, so an empty reply keeps
						// the previous teacher submit result.
						mStuLeaveTeacherMap.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							if (obj != null && obj.length() > 0) {
								mStuLeaveTeacherMap.put(obj.getString("Key"), obj.getString("Value"));
							}
						} 
					}
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 老师审核
	 * @param QingQingId    请假id
	 * @param ShenHeJieGuo  审核结果
	 * @param ShenHeLiYou   审核理由
	 */
	public void teachersAuditedByNotLeave(String QingQingId, String ShenHeJieGuo, String ShenHeLiYou) {
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.TEACHERS_AUDITED_BY_NOT_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码

		// The leave id and the audit result and reason are passed through unchanged, as given by
		// the caller.
		map.put("QingQingId", QingQingId); //  请假Id
		map.put("ShenHeJieGuo", ShenHeJieGuo); // 审核结果
		map.put("ShenHeLiYou", ShenHeLiYou); // 审核理由


		String msg = mContext.getString(R.string.leave_submit);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				// An empty body returns without notifying listeners and leaves mStuLeaveAuditMap
				// unchanged.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if (jsonArray != null && jsonArray.length() > 0) {
						// The map is cleared only when the array has entries, so listeners may
						// read an older audit result after an empty reply.
						mStuLeaveAuditMap.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							if (obj != null && obj.length() > 0) {
								mStuLeaveAuditMap.put(obj.getString("Key"), obj.getString("Value"));
							}
						} 
					}
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 *   请假历史  老师
	 */
	public void teachersFetchHistoryLeave() {
		
		// This follows the same flow as the parent history with the teacher action, writing into
		// the same shared fields. The parsed list is not logged here.
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.TEACHERS_HISTORY_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码
		map.put("PageIndex", String.valueOf(PAGE_INDEX)); 
		map.put("PageSize", String.valueOf(PAGE_SIZE)); 
		
		// Unlike the parent history, the dialog here shows the submit message.
		String msg = mContext.getString(R.string.leave_submit);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				if (!TextUtils.isEmpty(msg)) {
					mHistoryLeaveMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if (jsonArray != null && jsonArray.length() > 0) {
							// Indexes 0 to length-2 are Key/Value pairs; the final element is kept
							// for the list.
							for (int i = 0; i < jsonArray.length()-1; i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if (obj != null && obj.length() > 0) {
									mHistoryLeaveMap.put(obj.getString("Key"), obj.getString("Value"));
								}
							} 
							if ("1".equals(mHistoryLeaveMap.get("State"))) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<StuLeave>>(){}.getType();
								ArrayList<StuLeave> stuLeaves = gson.fromJson(jsonArray.getJSONObject(jsonArray.length()-1).getString("date"), listType);
								// A teacher first-page fetch also wipes rows loaded by a parent
								// history call, since both use mStuLeaves.
								mStuLeaves.clear();
								if (stuLeaves != null && stuLeaves.size() > 0) {
									mStuLeaves.addAll(stuLeaves);
								}
							}
						}
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	
	/**
	 *   更多 请假历史列表  老师
	 */
	public void teachersFetchMoreHistoryLeave() {
		
		String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.TEACHERS_HISTORY_LEAVE;
		Map<String, String> map = new HashMap<String, String>();
		map.put("UserId", SharedPreferencesUtils.getUserId(mContext)); // 用户id
		map.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext)); // 手机号码
		map.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext)); // 密码
		// The page index is derived from rows already held, so this needs
		// teachersFetchHistoryLeave to have filled mStuLeaves first. For example, 20 rows held
		// asks for page 3.
		map.put("PageIndex", String.valueOf((mStuLeaves.size() + PAGE_SIZE - 1)/PAGE_SIZE + 1)); // a partial last page is held whole: ask for the page after it
		map.put("PageSize", String.valueOf(PAGE_SIZE)); 
		
		String msg = mContext.getString(R.string.leave_submit);
		CustomProgressDialog dialog = new CustomProgressDialog(mContext, msg);
		mAQuery.progress(dialog).ajax(url,map, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg , status);
				Log.i(TAG, "" + msg);
				if (!TextUtils.isEmpty(msg)) {
					mHistoryLeaveMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length()-1; i++) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								if (obj != null && obj.length() > 0) {
									mHistoryLeaveMap.put(obj.getString("Key"), obj.getString("Value"));
								}
							} 
							if ("1".equals(mHistoryLeaveMap.get("State"))) {
								Gson gson = new Gson();
								Type listType = new TypeToken<ArrayList<StuLeave>>(){}.getType();
								ArrayList<StuLeave> stuLeaves = gson.fromJson(jsonArray.getJSONObject(jsonArray.length()-1).getString("date"), listType);
								if (stuLeaves != null && stuLeaves.size() > 0) {
									// New rows are appended, so the list grows by at most
									// PAGE_SIZE per successful call.
									mStuLeaves.addAll(stuLeaves);
								}
							}
						}
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}

}
