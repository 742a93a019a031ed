/*
 * Loads a school leader's drill-down from three server endpoints: the grades, then the classes in
 * one grade, then the students in one class. Each request carries the stored user id, mobile
 * number and password. Each reply is a JSON array in which every element but the last is a
 * Key/Value status pair, copied into that level's map, and the last element carries a "date" list
 * that is parsed into the matching public list. The lists are refilled only when the map's State
 * equals "1", and OnMessageResponse then tells the listener to read the public fields. Grade names
 * from getGradeInfo feed getClassInfo as LevelName, and a class number feeds
 * getClassAllStudentsInfo as ClassId.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolLeaderMode extends BaseModel{

	protected static final String TAG = SchoolLeaderMode.class.getSimpleName();
	
	/**
	 * Status pairs of the latest grade reply; cleared at the start of every non-empty reply, so
	 * the listener must read State here to know whether mGrades was refreshed.
	 */
	public HashMap<String, String> mGradeMap = new HashMap<String, String>();
	/**
	 * Grade names taken from each item's LevelName; the list keeps the previous successful result
	 * whenever State is not "1".
	 */
	public ArrayList<String> mGrades = new ArrayList<String>();
	
	public HashMap<String, String> mClassMap = new HashMap<String, String>();
	/**
	 * Classes of the requested grade; items for which SchoolClass.praseJson returns null are
	 * skipped.
	 */
	public ArrayList<SchoolClass> mClasses = new ArrayList<SchoolClass>();

	public HashMap<String, String> mStudentMap = new HashMap<String, String>();
	/**
	 * Students of the requested class, each parsed with Teacher.praseJson.
	 */
	public ArrayList<Teacher> mClassStudents = new ArrayList<Teacher>();
	public SchoolLeaderMode(Context context) {
		super(context);
	}
	/**
	 * 依据学校拿到年级
	 */
	public void getGradeInfo(){
		String url = InterFaceUtils.POST + InterFaceUtils.GETlEVEL_GRADE_TEACHERLEADER;
		
		Map<String, String>params = new HashMap<String, String>();
		// Credentials are read from SharedPreferencesUtils on every call, so the request uses
		// whatever login is stored at that moment.
		params.put("UserId",SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",SharedPreferencesUtils.getPassword(mContext));
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				// An empty reply returns at once: the map keeps its old content and the listener
				// is not notified.
				if (!TextUtils.isEmpty(msg)) {
					Log.e(TAG, "----------" + url + "--------------");
					Log.e(TAG, msg);
					Log.e(TAG, "------------------------------");
					mGradeMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						// For a reply such as
						// [{"Key":"State","Value":"1"},{"Key":"A","Value":"b"},{"date":[...]}] of
						// length 3, the loop reads indexes 0 and 1 into the map and index 2 is
						// left for the payload step.
						if(jsonArray != null && jsonArray.length() > 0){
							// 除最后一项外都是键值对状态信息
							for(int i=0; i<jsonArray.length() -1; i++){
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								if(jsonObject != null && jsonObject.length() > 0){
									mGradeMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
								}
							}
							// State is compared as a string; any other value, or a missing State,
							// leaves mGrades untouched while the listener is still notified.
							if("1".equals(mGradeMap.get("State"))){
								JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
								if(jsonObject != null && jsonObject.length() > 0){
									mGrades.clear();
									String dateString = jsonObject.getString("date");
									if(!TextUtils.isEmpty(dateString)){
										// The "date" value is read with getString and parsed
										// again, so it is accepted either as a nested array or as
										// a string holding one; any other value throws
										// JSONException.
										JSONArray dateArray = new JSONArray(dateString);
										for(int j=0; j<dateArray.length(); j++){
											JSONObject itemObject = dateArray.getJSONObject(j);
											if(itemObject != null && itemObject.length() > 0){
												String gradeName = itemObject.getString("LevelName");
												mGrades.add(gradeName);
												Log.e(TAG, j + "LevelName" + "==" + gradeName );
											}
										}
									}
								}
							}
						}
						// Called after parsing whatever the State is, so listeners must check
						// mGradeMap themselves; a JSONException skips this call, and the listener
						// then gets no reply.
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * 依据年级拿到班级
	 */
	public void getClassInfo(String gradeName){
		String url = InterFaceUtils.POST + InterFaceUtils.GETLEVEL_CLASS_TEACHERLEADER;
		Map<String, String>params = new HashMap<String, String>();
		params.put("UserId",SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",SharedPreferencesUtils.getPassword(mContext));
		// Selects the grade; the value is meant to be one of the names collected in mGrades.
		params.put("LevelName", gradeName);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				if (!TextUtils.isEmpty(msg)) {
					Log.e(TAG, "----------" + url + "--------------");
					Log.e(TAG, msg);
					Log.e(TAG, "------------------------------");
					mClassMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if(jsonArray != null && jsonArray.length() > 0){
							// 除最后一项外都是键值对状态信息
							for(int i=0; i<jsonArray.length() -1; i++){
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								if(jsonObject != null && jsonObject.length() > 0){
									mClassMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
								}
							}
							// Only a State of "1" replaces mClasses, and the list is cleared after
							// this check, so a failed reply keeps the old classes.
							if("1".equals(mClassMap.get("State"))){
								JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
								if(jsonObject != null && jsonObject.length() > 0){
									mClasses.clear();
									String dateString = jsonObject.getString("date");
									if(!TextUtils.isEmpty(dateString)){
										JSONArray dateArray = new JSONArray(dateString);
										for(int j=0; j<dateArray.length(); j++){
											JSONObject itemObject = dateArray.getJSONObject(j);
											if(itemObject != null && itemObject.length() > 0){
												SchoolClass schoolClass = SchoolClass.praseJson(itemObject);
												if(schoolClass != null){
													mClasses.add(schoolClass);
													Log.e(TAG, j + "==" + schoolClass.toString());
												}
											}
										}
									}
								}
							}
						}
						OnMessageResponse(url, msg, status);
					} catch (JSONException e) {
						e.printStackTrace();
						mClassMap.clear(); // 没有State，页面按失败处理
						// Unlike the grade and student requests, a parse error here still notifies
						// the listener, with the map left empty.
						OnMessageResponse(url, msg, status);
					}
				}
			}
		});
	}
	/**
	 * 根据班级编号获取班级所有学生的数据
	 */
	public void getClassAllStudentsInfo(String classNo){
		String url = InterFaceUtils.POST + InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHERLEADER;
		
		Map<String, String>params = new HashMap<String, String>();
		params.put("UserId",SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord",SharedPreferencesUtils.getPassword(mContext));
		// ClassId selects the class whose students are returned.
		params.put("ClassId", classNo);
		
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				if (!TextUtils.isEmpty(msg)) {
					Log.e(TAG, "----------" + url + "--------------");
					Log.e(TAG, msg);
					Log.e(TAG, "------------------------------");
					mStudentMap.clear();
					try {
						JSONArray jsonArray = new JSONArray(msg);
						if(jsonArray != null && jsonArray.length() > 0){
							// 除最后一项外都是键值对状态信息
							for(int i = 0; i< jsonArray.length() - 1; i++){
								JSONObject jsonObject = (JSONObject) jsonArray.get(i);
								if(jsonObject != null && jsonObject.length() > 0){
									mStudentMap.put(jsonObject.getString("Key"), jsonObject.getString("Value"));
								}
							}
							if("1".equals(mStudentMap.get("State"))){
								// Here the list is cleared before the payload object is checked,
								// so a State of "1" with an empty last object leaves
								// mClassStudents empty rather than stale.
								mClassStudents.clear();
								JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
								if(jsonObject != null && jsonObject.length() > 0){
									String dateString = jsonObject.getString("date");
									if(!TextUtils.isEmpty(dateString)){
										JSONArray dateArray = new JSONArray(dateString);
										for(int j=0;j<dateArray.length();j++){
											JSONObject itemObject = dateArray.getJSONObject(j);
											if(itemObject != null && itemObject.length() > 0){
												Teacher teacher = Teacher.praseJson(itemObject);
												mClassStudents.add(teacher);
												Log.e(TAG, j + "==" + teacher.toString());
											}
										}
									}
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
