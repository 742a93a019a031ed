/*
 * Loads a paged record history from the RECHARGES_RECONDS endpoint, ten items per page, into
 * mPayBills, and keeps the reply's status pairs in mBillModeMap. getUnionPayBill fetches page 1
 * and replaces the list. getMoreUnionPayBill works out the next page number from how many items
 * are already held and appends to the list. hashNext compares that count with the server's
 * TotalCount to decide whether another page is worth asking for. Both fetch methods show a
 * progress dialog during the request and notify the listener only when State is "1".
 */
package com.hs.novasoft.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.UnionPayBill;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联账单历史记录
 *
 */
public class UnionPayBillMode extends BaseModel{

	/**
	 * Sent to the server as the page size and also used as the divisor when computing the next
	 * page, so the two stay in step.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * Status pairs from the replies, such as State and the TotalCount used by hashNext.
	 */
	public HashMap<String, String> mBillModeMap = new HashMap<String, String>();
    /**
     * Records gathered across pages; each one is mapped from a payload item with Gson.
     */
    public ArrayList<UnionPayBill> mPayBills = new ArrayList<UnionPayBill>();
	public UnionPayBillMode(Context context) {
		super(context);
	}
	
	public void getUnionPayBill(){
		String url = InterFaceUtils.POST + InterFaceUtils.RECHARGES_RECONDS;
		Map<String, String>params = new HashMap<String, String>();
		String pageIndex = "1";
		params.put("PageIndex", pageIndex);
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("加载中");
		// The dialog is passed to progress() so that it is tied to this request.
		mAQuery.progress(dialog).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if(jsonArray != null && jsonArray.length() > 0){
						// Cleared only once a non-empty array arrives, so an empty or unparsable
						// reply keeps the previous pairs.
						mBillModeMap.clear();
						for(int i=0; i<jsonArray.length()-1; i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if(jsonObject != null && jsonObject.length() > 0){
								mBillModeMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
							}
						}
						Log.e("UnionPayBillMode--getUnionPayBill()", mBillModeMap.toString());
						// On any other State the listener is never called and the old mPayBills
						// stays as it was.
						if("1".equals(mBillModeMap.get("State"))){
							JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
							if(jsonObject != null && jsonObject.length() > 0){
								mPayBills.clear();
								// optJSONArray returns null when "date" is missing or is not an
								// array, and the check below then leaves an empty list instead of
								// throwing.
								JSONArray dateArray  = jsonObject.optJSONArray("date");
								Gson gson = new Gson();
								if(dateArray != null && dateArray.length() > 0 ){
									for(int i=0; i<dateArray.length(); i++){
										// Each item is turned back into JSON text and mapped onto
										// UnionPayBill by field name through Gson.
										String itemStr = dateArray.getString(i);
										UnionPayBill payBill = gson.fromJson(itemStr, UnionPayBill.class);
										if(payBill != null){
											mPayBills.add(payBill);
										}
									}
								}
								Log.e("UnionPayBill", "------------------------------");
								Log.e("UnionPayBill", mPayBills.toString());
								Log.e("UnionPayBill", "------------------------------");
							}
							OnMessageResponse(url, msg, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public void getMoreUnionPayBill(){
		String url = InterFaceUtils.POST + InterFaceUtils.RECHARGES_RECONDS;
	    // 按已加载条数计算下一页页号
	    int pageIndex = (int) ((Math.ceil(mPayBills.size()*1.0/PAGESIZE))) + 1;
	    
		Map<String, String>params = new HashMap<String, String>();
		
		// With 0 items held this yields page 1, with 10 items ceil(1.0)+1 = 2, and with 15 items
		// ceil(1.5)+1 = 3.
		params.put("PageIndex", String.valueOf(pageIndex));
		params.put("PageSize", String.valueOf(PAGESIZE));
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage("加载中");
		mAQuery.progress(dialog).ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if(jsonArray != null && jsonArray.length() > 0){
						// The map is not cleared here, so keys missing from this reply keep their
						// values from the earlier page.
						for(int i=0; i<jsonArray.length()-1; i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							if(jsonObject != null && jsonObject.length() > 0){
								mBillModeMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
							}
						}
						Log.e("UnionPayBillMode--getUnionPayBill()", mBillModeMap.toString());
						if("1".equals(mBillModeMap.get("State"))){
							JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length()-1);
							if(jsonObject != null && jsonObject.length() > 0){
								JSONArray dateArray  = jsonObject.optJSONArray("date");
								Gson gson = new Gson();
								if(dateArray != null && dateArray.length() > 0 ){
									for(int i=0; i<dateArray.length(); i++){
										String itemStr = dateArray.getString(i);
										UnionPayBill payBill = gson.fromJson(itemStr, UnionPayBill.class);
										if(payBill != null){
											// Appended rather than replaced, so the list grows
											// page by page.
											mPayBills.add(payBill);
										}
									}
								}
								Log.e("UnionPayBill", "------------------------------");
								Log.e("UnionPayBill", mPayBills.toString());
								Log.e("UnionPayBill", "------------------------------");
							}
							OnMessageResponse(url, msg, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	public boolean hashNext(){
		// Without a TotalCount, either before any reply or when a reply lacks one, this returns
		// false; a non-numeric value makes parseInt throw NumberFormatException.
		if(!TextUtils.isEmpty(mBillModeMap.get("TotalCount"))){
			int totalCount = Integer.parseInt(mBillModeMap.get("TotalCount"));
			// With 10 items held and TotalCount "23" this returns true; with 23 items held it
			// returns false.
			return mPayBills.size() < totalCount;
		}
		return false;
	}
}
