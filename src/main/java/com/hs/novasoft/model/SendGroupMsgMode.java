/*
 * Sends a titled notice to a whole grade, to one class or to one student through the same
 * TEACHER_SENDMSG endpoint. The target is chosen by which of LevelName, ClassId or StudentNo is
 * added to the parameters next to the stored credentials. All three callbacks parse the reply the
 * same way: it is a JSON array of Key/Value pairs, and every element is copied into the shared
 * mSendMsgMap. Because all three methods overwrite that one map, overlapping sends leave it
 * holding whichever reply arrived last. OnMessageResponse then lets the listener read the outcome
 * from the map.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendGroupMsgMode extends BaseModel{

	protected static final String TAG = SendGroupMsgMode.class.getSimpleName();
	
	/**
	 * Result pairs of the most recent send; emptied at the start of every callback, including
	 * those with an empty reply.
	 */
	public HashMap<String, String> mSendMsgMap = new HashMap<String, String>();
	
	public SendGroupMsgMode(Context context) {
		super(context);
	}
	/**
	 * 根据年级名称，向学校发布通知
	 * @param gTitle
	 * @param gMsgContent
	 * @param gGradeName
	 */
	public void sendGradeMsg(String gTitle, String gMsgContent, String gGradeName){
		String url = InterFaceUtils.POST + InterFaceUtils.TEACHER_SENDMSG;
		Map<String, String>params = new HashMap<String, String>();
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		params.put("TongZhiTitle", gTitle);
		params.put("TongZhiContent", gMsgContent);
		// Only LevelName is set, so the server receives no ClassId or StudentNo for a grade-wide
		// notice.
		params.put("LevelName", gGradeName);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				Log.e(TAG, "url:" + url + "\n" + msg); 
				mSendMsgMap.clear();
				// Because the map was cleared first, an empty reply leaves it empty and the
				// listener is not notified.
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if(jsonArray != null && jsonArray.length() > 0){
						// Unlike the query replies, there is no trailing payload object, so every
						// element, the last one included, is read as a pair; an element without
						// "Key" or "Value" throws JSONException and skips the listener call.
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							mSendMsgMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
						}
					}
					// Reached for any reply that parses, including an empty array, in which case
					// the map stays empty.
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 *  根据班级编号，向班级所有学生发布信息
	 * @param gTitle
	 * @param gMsgContent
	 * @param gClassNo
	 */
	public void sendGlassMsg(String gTitle, String gMsgContent, String gClassNo){
		String url = InterFaceUtils.POST + InterFaceUtils.TEACHER_SENDMSG;
		Map<String, String>params = new HashMap<String, String>();
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		params.put("TongZhiTitle",gTitle);
		params.put("TongZhiContent", gMsgContent);
		// ClassId targets every student of that class.
		params.put("ClassId", gClassNo);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				Log.e(TAG, "url:" + url + "\n" + msg); 
				mSendMsgMap.clear();
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if(jsonArray != null && jsonArray.length() > 0){
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							mSendMsgMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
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
	 * 根据学生学号，向学生单独发布信息
	 * @param gTitle
	 * @param gMsgContent
	 * @param gStudentNo
	 */
	public void sendStudentMsg(String gTitle, String gMsgContent, String gStudentNo){
		String url = InterFaceUtils.POST + InterFaceUtils.TEACHER_SENDMSG;
		Map<String, String>params = new HashMap<String, String>();
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile", SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		params.put("TongZhiTitle", gTitle);
		params.put("TongZhiContent", gMsgContent);
		// StudentNo targets a single student.
		params.put("StudentNo", gStudentNo);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				Log.e(TAG, "url:" + url + "\n" + msg); 
				mSendMsgMap.clear();
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				try {
					JSONArray jsonArray = new JSONArray(msg);
					if(jsonArray != null && jsonArray.length() > 0){
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							mSendMsgMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
						}
					}
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
