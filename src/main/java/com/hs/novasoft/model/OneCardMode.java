/*
 * Fetches a student's one-card records (attendance, dining, spending, library loans), the user's
 * student list and canteen top-up bills from one HTTP endpoint, and parses each reply into public
 * maps and lists for the caller. Every reply is a JSON array: all elements but the last are
 * Key/Value objects that fill a status map, and the last carries a "date" field whose text is
 * parsed as the array of records. The four paged queries share mPageCount, mTotalCount and
 * mCurPageIndex, so the intended order is a first-page call, then isLastPageIndex, nextPageIndex
 * and the matching getMore call for each further page. After parsing, each callback hands the raw
 * reply to the inherited OnMessageResponse.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.customView.CustomProgressDialog;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.OcJiuCan;
import com.hs.novasoft.itemclass.OcKaoQin;
import com.hs.novasoft.itemclass.OcLibrary;
import com.hs.novasoft.itemclass.OcXiaoFei;
import com.hs.novasoft.itemclass.Student;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一卡通
 */
public class OneCardMode extends BaseModel {
	protected static final String TAG = OneCardMode.class.getSimpleName();
	/** 获取考勤生成的Map ，可以得到State PageCount等得到是否查询成功，是否可以分页等*/
	public HashMap<String, String> mKaoQinMap=new HashMap<String, String>();
	/** 考勤列表 */
	public ArrayList<OcKaoQin> mKaoQins=new ArrayList<OcKaoQin>();	
	/** 获取消费生成的Map，同上 */
	public HashMap<String, String> mXFMap=new HashMap<String, String>();
	/**
	 * Spending records; the first-page call clears it and getMoreStudentXiaoFeiInfo appends to it,
	 * so it holds every page loaded since the last first-page call.
	 */
	public ArrayList<OcXiaoFei> mXiaoFeis=new ArrayList<OcXiaoFei>();	
	/** 获取就餐生成的Map，同上 */
	public HashMap<String, String> mJiuCanMap=new HashMap<String, String>();
	/**
	 * Dining records, filled the same way: cleared by getStudentDinnerInfo, appended to by
	 * getMoreStudentDinnerInfo.
	 */
	public ArrayList<OcJiuCan> mJiuCans=new ArrayList<OcJiuCan>();		
	/** 获取图书馆生成的Map，同上 */
	public HashMap<String, String> mLibraryMap=new HashMap<String, String>();
	/**
	 * Library loan records, cleared by getStudentLibraryInfo and appended to by
	 * getMoreStudentLibraryInfo.
	 */
	public ArrayList<OcLibrary> mLibraryS=new ArrayList<OcLibrary>();	

	/** 获取缴费返回信息*/
	public HashMap<String, String> mPayMap=new HashMap<String, String>();
	/**
	 * Page count from the latest successful paged reply of any kind; attendance, dining, spending
	 * and library all write here, so it only describes the query that answered last.
	 */
	private int mPageCount=0;
	/**
	 * Total record count from the latest successful paged reply; isLastPageIndex treats a value of
	 * 0 or less as "no more pages".
	 */
	private int mTotalCount=0;
	/**
	 * One-based page number sent as PageIndex by the getMore calls; reset to 1 by every first-page
	 * call and advanced only by nextPageIndex.
	 */
	private int mCurPageIndex=1;
	/** 每页数量*/
	private static final int PAGESIZE=10;
	
	/** 获取学生列表生成的Map*/
	public HashMap<String, String> mStudentsMap=new HashMap<String, String>();
	/**
	 * Students returned by getMyStudentList; replaced only when a reply reports State "1", so a
	 * failed reply keeps the previous list.
	 */
	public ArrayList<Student> mStudents=new ArrayList<Student>();
	public OneCardMode(Context context) {
		super(context);
	}


	/**
	 * Must be called before each getMore call, because those calls send mCurPageIndex unchanged;
	 * calling a getMore method twice without it requests the same page again and appends duplicate
	 * records.
	 */
	public void nextPageIndex(){
		mCurPageIndex++;
	}

	/**
	 * 获取考勤列表
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	
	public void getStudentKaoQinInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// First page of attendance records: resets paging, sends PageIndex 1 with the credentials
		// and filters, and replaces both mKaoQinMap and mKaoQins when the reply arrives.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_KAOQIN;
		// Reset here so that a following nextPageIndex moves to page 2 even if an earlier query
		// had advanced the counter.
		mCurPageIndex=1;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		// The request is asynchronous; the method returns at once and all fields are updated later
		// inside callback, so the caller must wait for OnMessageResponse before reading them.
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				// An empty or null reply leaves all fields as they were and never reaches
				// OnMessageResponse, so the caller gets no notification for it.
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Both containers are cleared before parsing, so a reply that fails later leaves
				// them empty rather than holding the previous month's data.
				mKaoQins.clear();
				mKaoQinMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						// The bound stops one short because the last element is the record holder,
						// not a Key/Value pair; for a 4-element reply, indices 0 to 2 fill the map
						// and index 3 is read below.
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mKaoQinMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mKaoQinMap.toString());
						// Only State "1" fills the counters and the list; with any other State the
						// map is still filled and OnMessageResponse is still called, so the
						// listener must check mKaoQinMap itself.
						if("1".equals(mKaoQinMap.get("State"))){
							// When State is "1", PageCount and TotalCount must both be present and
							// numeric; otherwise parseInt throws NumberFormatException, which the
							// JSONException handler below does not catch.
							mPageCount=Integer.parseInt(mKaoQinMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mKaoQinMap.get("TotalCount"));
							// With TotalCount 0 the record holder is not read at all and mKaoQins
							// stays empty.
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									// getString returns the field's value as text, which is parsed
									// again as a JSON array of attendance objects.
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										if(dateArray!=null&&dateArray.length()>0){
											for (int i = 0; i < dateArray.length(); i++) {
												JSONObject object=dateArray.getJSONObject(i);
												if(object!=null&&object.length()>0){
													Log.e(TAG, i+"=="+object.toString());
													// Empty objects and objects that OcKaoQin.praseJson
													// rejects with null are skipped, so mKaoQins can be
													// shorter than the records array.
													OcKaoQin ocKaoQin=OcKaoQin.praseJson(object);
													if(ocKaoQin!=null)
														mKaoQins.add(ocKaoQin);
												}
											}
										}
									}
								}
							}
						}
					}
					// Reached for every reply that parses, whatever its State; a JSONException
					// anywhere above skips it, so the listener is not called for a malformed
					// reply.
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 下一页更多数据
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getMoreStudentKaoQinInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// Next attendance page: same request and parsing as getStudentKaoQinInfo, but PageIndex
		// comes from mCurPageIndex and mKaoQins is appended to instead of replaced.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_KAOQIN;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Only the status map is cleared; keeping mKaoQins is what lets successive pages
				// build one scrolling list.
				mKaoQinMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mKaoQinMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mKaoQinMap.toString());
						if("1".equals(mKaoQinMap.get("State"))){
							mPageCount=Integer.parseInt(mKaoQinMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mKaoQinMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										if(dateArray!=null&&dateArray.length()>0){
											for (int i = 0; i < dateArray.length(); i++) {
												JSONObject object=dateArray.getJSONObject(i);
												if(object!=null&&object.length()>0){
													Log.e(TAG, i+"=="+object.toString());
													OcKaoQin ocKaoQin=OcKaoQin.praseJson(object);
													if(ocKaoQin!=null)
														mKaoQins.add(ocKaoQin);
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 第一次获得学生就餐信息
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	
	public void getStudentDinnerInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// First page of dining records; parsing mirrors getStudentKaoQinInfo, with results in
		// mJiuCanMap and mJiuCans.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_JIUCAN;
		mCurPageIndex=1;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Clearing the list and the map before parsing makes this a fresh list for the
				// given YearMonth.
				mJiuCans.clear();
				mJiuCanMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mJiuCanMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mJiuCanMap.toString());
						if("1".equals(mJiuCanMap.get("State"))){
							mPageCount=Integer.parseInt(mJiuCanMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mJiuCanMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										// No length check is needed here: an empty records array
										// runs the loop zero times and leaves mJiuCans empty.
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcJiuCan ocJiuCan=OcJiuCan.praseJson(object);
												if(ocJiuCan!=null){
													mJiuCans.add(ocJiuCan);
													Log.e(TAG, i+"=="+ocJiuCan.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 第一次之后获得更多就餐信息
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getMoreStudentDinnerInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// Next dining page, sent with the current mCurPageIndex; successful records are appended
		// to mJiuCans.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_JIUCAN;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Only mJiuCanMap is reset, so the dining records of earlier pages remain in
				// place.
				mJiuCanMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mJiuCanMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mJiuCanMap.toString());
						if("1".equals(mJiuCanMap.get("State"))){
							mPageCount=Integer.parseInt(mJiuCanMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mJiuCanMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcJiuCan ocJiuCan=OcJiuCan.praseJson(object);
												if(ocJiuCan!=null){
													mJiuCans.add(ocJiuCan);
													Log.e(TAG, i+"=="+ocJiuCan.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 第一次获取消费信息
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getStudentXiaoFeiInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// Reset happens before params are built, so PageIndex below is always "1" for this call.
		mCurPageIndex=1;
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_XIAOFEI;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Both the spending status map and list are reset; the list refills only if State
				// is "1" and TotalCount is above 0.
				mXFMap.clear();
				mXiaoFeis.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mXFMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mXFMap.toString());
						if("1".equals(mXFMap.get("State"))){
							mPageCount=Integer.parseInt(mXFMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mXFMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcXiaoFei ocXiaoFei=OcXiaoFei.praseJson(object);
												if(ocXiaoFei!=null){
													mXiaoFeis.add(ocXiaoFei);
													Log.e(TAG, i+"=="+ocXiaoFei.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 下一页更多消费信息
	 * @param YearMonth
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getMoreStudentXiaoFeiInfo(String YearMonth,String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// Next spending page; relies on nextPageIndex having been called since the previous
		// request.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_XIAOFEI;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// mXiaoFeis is kept so this page's records are added after those already loaded.
				mXFMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mXFMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mXFMap.toString());
						if("1".equals(mXFMap.get("State"))){
							mPageCount=Integer.parseInt(mXFMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mXFMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcXiaoFei ocXiaoFei=OcXiaoFei.praseJson(object);
												if(ocXiaoFei!=null){
													mXiaoFeis.add(ocXiaoFei);
													Log.e(TAG, i+"=="+ocXiaoFei.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * 获得图书馆借阅信息
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getStudentLibraryInfo(String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// First page of library loans; unlike the other queries it takes no YearMonth, so the
		// filter is the student alone.
		mCurPageIndex =1;
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_LIBRARY;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex ));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		Log.e(TAG, "StudentNo=="+StudentNo);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Library map and list are reset together, as in the other first-page calls.
				mLibraryMap.clear();
				mLibraryS.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mLibraryMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mLibraryMap.toString());
						if("1".equals(mLibraryMap.get("State"))){
							mPageCount=Integer.parseInt(mLibraryMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mLibraryMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcLibrary ocLibrary=OcLibrary.praseJson(object);
												if(ocLibrary!=null){
													mLibraryS.add(ocLibrary);
													Log.e(TAG, i+"=="+ocLibrary.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 获得更多图书馆借阅信息
	 * @param StudentNo
	 * @param UserId
	 * @param UserMobile
	 * @param UserPassWord
	 */
	public void getMoreStudentLibraryInfo(String StudentNo,String UserId,String UserMobile,String UserPassWord){
		// Next library page, using mCurPageIndex and appending to mLibraryS.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_STU_LIBRARY;
		Map<String, String> params=new HashMap<String, String>();
		params.put("PageIndex", String.valueOf(mCurPageIndex ));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("StudentNo", StudentNo);
		params .put("UserId", UserId);
		params .put("UserMobile", UserMobile);
		params .put("UserPassWord", UserPassWord);
		Log.e(TAG, "StudentNo=="+StudentNo);
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				// Only the status map is cleared, so loans from earlier pages stay in mLibraryS.
				mLibraryMap.clear();
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						for (int i = 0; i < array.length()-1; i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mLibraryMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mLibraryMap.toString());
						if("1".equals(mLibraryMap.get("State"))){
							mPageCount=Integer.parseInt(mLibraryMap.get("PageCount"));
							mTotalCount=Integer.parseInt(mLibraryMap.get("TotalCount"));
							if(mTotalCount>0){
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												OcLibrary ocLibrary=OcLibrary.praseJson(object);
												if(ocLibrary!=null){
													mLibraryS.add(ocLibrary);
													Log.e(TAG, i+"=="+ocLibrary.toString());
												}
											}
										}
									}
								}
							}
						}
					}
					OnMessageResponse(url, json, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	
	/**
	 * 生成饭堂充值账单
	 * @param StudentNo
	 * @param payFee
	 */
	public void getStudentPayFeeTn(String StudentNo,String payFee){
		// Requests a canteen top-up bill for the student and amount; credentials come from
		// SharedPreferencesUtils rather than parameters, so the user must already be stored there.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.FANGTANG;
		Map<String, String> params=new HashMap<String, String>();
		params .put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params .put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params .put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		params .put("StudentNo", StudentNo);
		params .put("ChongZhiPrice", payFee);
		Log.e(TAG, "PayFee StudentNo=="+StudentNo+" ChongZhiPrice=="+payFee);
		// The dialog is attached to this request as AQuery's progress indicator, so it is shown
		// while the request runs.
		CustomProgressDialog dialog =new CustomProgressDialog(mContext, "载入中");
		mAQuery.progress(dialog).ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e(TAG, url+"\n"+json);
				if(TextUtils.isEmpty(json)){
					return;
				}
				try {
					JSONArray array=new JSONArray(json);
					if(array!=null&&array.length()>0){
						// The previous bill data is cleared only when the reply is a non-empty
						// array; an empty array leaves the last bill in mPayMap.
						mPayMap.clear();
						// Unlike the list queries, every element is read as a Key/Value pair,
						// because this reply has no trailing record holder; an element lacking Key
						// or Value throws JSONException and no notification follows.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object=(JSONObject) array.get(i);
							if(object!=null&&object.length()>0){
								mPayMap.put(object.getString("Key"), object.getString("Value"));
							}
						}
						Log.e(TAG, mPayMap.toString());
						// The listener hears only about successful bills; a reply with any other
						// State fills mPayMap but notifies no one.
						if("1".equals(mPayMap.get("State"))){
							OnMessageResponse(url, json, status);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/** 向后台提交充值账单的支付结果
	 */
	public void getPayBillCallback(String billId){
		// Reports a bill id back to the server with the stored credentials.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.PAY_BILL;
		Map<String, String> params=new HashMap<String, String>();
		params .put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params .put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params .put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));	
		params .put("BillId", billId);
		
		// The reply is only logged: no field is changed and OnMessageResponse is never called, so
		// callers cannot learn whether the report succeeded.
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				Log.e("getPayBillCallback", "------------------------------");
				Log.e("getPayBillCallback",""+json);
				Log.e("getPayBillCallback", "------------------------------");
			}
		});
		
	}
	
	/**获得我的学生列表
	 */
	public void getMyStudentList(){
		// Loads the students linked to the stored user; unlike the paged queries it sends no page
		// or filter values and does not touch the paging counters.
		String url="http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_MYSTUDENT_LIST;
		Map<String, String> params=new HashMap<String, String>();
		params .put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params .put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params .put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		mAQuery.ajax(url, params,String.class,new AjaxCallback<String>(){
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				// An empty reply is ignored, so mStudentsMap and mStudents keep their earlier
				// contents.
				if(!TextUtils.isEmpty(json)){
					Log.e(TAG, url+"\n"+json.toString());
					mStudentsMap.clear();
					try {
						JSONArray array=new JSONArray(json);
						if(array!=null&&array.length()>0){
							// As in the paged queries, the last element is excluded here because
							// it holds the records, not a status pair.
							for (int i = 0; i < array.length()-1; i++) {
								JSONObject object=(JSONObject) array.get(i);
								if(object!=null&&object.length()>0){
									mStudentsMap.put(object.getString("Key"), object.getString("Value"));
								}
							}
							Log.e(TAG, mStudentsMap.toString());
							if("1".equals(mStudentsMap.get("State"))){
								// The list is cleared only after State "1" is confirmed; it is not
								// guarded by a TotalCount check, so an empty records array yields
								// an empty list.
								mStudents.clear();
								JSONObject dateObject=array.getJSONObject(array.length()-1);
								if(dateObject!=null&&dateObject.length()>0){
									String dateJson=dateObject.getString("date");
									if(!TextUtils.isEmpty(dateJson)){
										JSONArray dateArray=new JSONArray(dateJson);
										for (int i = 0; i < dateArray.length(); i++) {
											JSONObject object=dateArray.getJSONObject(i);
											if(object!=null&&object.length()>0){
												Student student=Student.praseJson(object);
												mStudents.add(student);
												Log.e(TAG, i+"=="+student.toString());
											}
										}
									}
								}
								// Called only on State "1", inside the success branch, so a failed
								// lookup or a JSONException leaves the listener without a call.
								OnMessageResponse(url, json, status);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


	public boolean isLastPageIndex(){
		// True when the latest reply reported no records or no pages, or when the current page has
		// reached the page count; for example, if a reply reports TotalCount 25 and PageCount 3,
		// it returns false at page 1 and 2 and true once two nextPageIndex calls reach 3.
		return mTotalCount<=0||mPageCount<=0||mCurPageIndex>=mPageCount;
	}
	
}
