/*
 * Loads address-book data: two methods query the local ActiveAndroid Teacher table synchronously,
 * and four post the user's id, mobile and password to server endpoints and parse the reply
 * asynchronously. Each server reply is a JSON array whose leading objects are Key/Value pairs,
 * collected into a per-request status map, and whose last object carries a 'date' string holding
 * the record array. Parsed records replace the matching public list, and then OnMessageResponse
 * from the base model notifies listeners, so callers should read the lists only after that
 * notification. The inherited mAQuery and mContext supply the HTTP client and the context for
 * stored preferences.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Select;
import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.function.SharedPreferencesUtils;
import com.hs.novasoft.itemclass.SchoolClass;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.itemclass.Teacher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksMode extends BaseModel {

	protected static final String TAG = "BooksMode";
	// all children
	public HashMap<String, String> mStudentsMap = new HashMap<String, String>();
	/**
	 * Students filled by getMyStudentList, replaced only when its reply has State "1".
	 */
	public ArrayList<Student> mStudents = new ArrayList<Student>();
	// all teachers
	public HashMap<String, String> mTeachersMap = new HashMap<String, String>();
	/**
	 * mTeachers is shared: getStuTeacherFromStuNo, teacherGetParents and getTeachersList each
	 * replace its contents, so the last one to finish decides what it holds.
	 */
	public ArrayList<Teacher> mTeachers = new ArrayList<Teacher>();
	/**
	 * Status map and list for getClassInfo; mClassMap holds the Key/Value pairs, and its State key
	 * decides whether mClasses is refilled.
	 */
	public HashMap<String, String> mClassMap = new HashMap<String, String>();
	public ArrayList<SchoolClass> mClasses = new ArrayList<SchoolClass>();
	/**
	 * Status map and list for getClassAllStudentsInfo; the class roster is stored as Teacher
	 * records parsed with Teacher.praseJson.
	 */
	public HashMap<String, String> mStudentMap = new HashMap<String, String>();
	public ArrayList<Teacher> mClassStudents = new ArrayList<Teacher>();

	public BooksMode(Context context) {
		super(context);
	}

	/**
	 * 通过孩子的学号找老师信息
	 * 
	 * @param stuNo
	 */
	public boolean getStuTeacherFromStuNo(String stuNo) {
		// Synchronous local query of the Teacher table by StudentNo, sorted by student name. With
		// no rows it returns false and leaves mTeachers untouched; otherwise it replaces mTeachers
		// and returns true.
		List<Teacher> tempTeachers = new Select().from(Teacher.class)
				.where("StudentNo=?", stuNo).orderBy("StudentName ASC")
				.execute();
		if (tempTeachers != null && tempTeachers.size() > 0) {
			Log.e(TAG, "------------------------");
			Log.e(TAG, tempTeachers.toString());
			mTeachers.clear();
			mTeachers.addAll(tempTeachers);
			return true;
		}
		return false;
	}

	/**
	 * 老师查询家长信息
	 * 
	 * @param userPhone
	 */
	public boolean teacherGetParents(String userPhone) {
		// Same pattern as getStuTeacherFromStuNo, but matched on TeacherAppUserMobile, so it
		// returns the rows stored for the teacher with that phone number.
		List<Teacher> tempTeachers = new Select().from(Teacher.class)
				.where("TeacherAppUserMobile=?", userPhone)
				.orderBy("StudentName ASC").execute();
		if (tempTeachers != null && tempTeachers.size() > 0) {
			Log.e(TAG, "------------------------");
			Log.e(TAG, tempTeachers.toString());
			mTeachers.clear();
			mTeachers.addAll(tempTeachers);
			return true;
		}
		return false;
	}

	/**
	 * 家长查询 MyStudent_GetList 我的孩子数据获取
	 */
	public void getMyStudentList(String uerId, String userPhone,
			String userPassword) {
		// The endpoint name from InterFaceUtils is appended as the query string, and the user's
		// id, mobile and password travel as POST form parameters.
		final String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_MYSTUDENT_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", uerId);
		params.put("UserMobile", userPhone);
		params.put("UserPassWord", userPassword);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				// An empty reply returns before the status map is cleared, so the previous results
				// stay and no response is reported.
				if (TextUtils.isEmpty(json)) {
					return;
				}
				Log.e(TAG, url + "\n" + json);
				mStudentsMap.clear();
				try {
					JSONArray jsonReturnArray = new JSONArray(json);
					if (jsonReturnArray != null && jsonReturnArray.length() > 0) {
						// Stops one short of the end because the last element is the data object,
						// not a Key/Value pair. Example:
						// [{"Key":"State","Value":"1"},{"date":"[...]"}] gives mStudentsMap
						// {State=1} and leaves index 1 for the data step.
						for (int i = 0; i < jsonReturnArray.length() - 1; i++) {
							JSONObject jsonResult = (JSONObject) jsonReturnArray
									.get(i);
							if (jsonResult == null || jsonResult.length() <= 0) {
								continue;
							}
							mStudentsMap.put(jsonResult.getString("Key"),
									jsonResult.getString("Value"));
						}
						Log.e(TAG, mStudentsMap.toString());
						// Only State "1" clears and refills mStudents and reports the response;
						// any other state leaves the old list and sends no notification.
						if ("1".equals(mStudentsMap.get("State"))) {
							mStudents.clear();
							JSONObject jsonValueObj = jsonReturnArray
									.getJSONObject(jsonReturnArray.length() - 1);
							if (jsonValueObj != null
									&& jsonValueObj.length() > 0) {
								// The 'date' value is text that is parsed again as a JSON array of
								// student objects, and empty objects in it are skipped.
								String dateJson = jsonValueObj
										.getString("date");
								if (!TextUtils.isEmpty(dateJson)) {
									JSONArray dateArray = new JSONArray(
											dateJson);
									for (int i = 0; i < dateArray.length(); i++) {
										JSONObject jsonItemObj = dateArray
												.getJSONObject(i);
										if (jsonItemObj == null
												|| jsonItemObj.length() <= 0) {
											continue;
										}
										Student tmpStudent = Student
												.praseJson(jsonItemObj);
		
										mStudents.add(tmpStudent);
										Log.e(TAG, i + "==" + tmpStudent.toString());

									}
								}
							}
							// Reached only after the list is rebuilt, so a listener sees the new
							// mStudents.
							OnMessageResponse(url, json, status);
						}
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and a list already cleared before the
					// failure stays empty.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 家长会获取老师列表 RongYunFriend_GetList 我的老师数据
	 * 
	 * @param stuNo
	 */
	public void getTeachersList(String userId, String userPhone,
			String userPassword, String stuNo) {
		final String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_RONGYUNFRIENT_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", userId);
		params.put("UserMobile", userPhone);
		params.put("UserPassWord", userPassword);
		params.put("StudentNo", stuNo);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String json, AjaxStatus status) {
				super.callback(url, json, status);
				if (TextUtils.isEmpty(json)) {
					return;
				}
				
				Log.e(TAG, url + "\n" + json);
				mTeachersMap.clear();
				try {
					JSONArray jsonReturnArray = new JSONArray(json);
					if (jsonReturnArray != null && jsonReturnArray.length() > 0) {

						// Same reply layout as getMyStudentList: every element except the last
						// fills mTeachersMap.
						for (int i = 0; i < jsonReturnArray.length() - 1; i++) {
							JSONObject jsonResult = (JSONObject) jsonReturnArray
									.get(i);
							if (jsonResult == null || jsonResult.length() <= 0) {
								continue;
							}
							mTeachersMap.put(jsonResult.getString("Key"),
									jsonResult.getString("Value"));
						}
						// On State "1", mTeachers is replaced with Teacher records from the 'date'
						// array and the response is reported.
						if ("1".equals(mTeachersMap.get("State"))) {
							mTeachers.clear();
							JSONObject jsonValueObj = jsonReturnArray
									.getJSONObject(jsonReturnArray.length() - 1);
							if (jsonValueObj != null
									&& jsonValueObj.length() > 0) {
								String dateJson = jsonValueObj
										.getString("date");
								if (!TextUtils.isEmpty(dateJson)) {
									JSONArray dateArray = new JSONArray(
											dateJson);
									for (int i = 0; i < dateArray.length(); i++) {
										JSONObject jsonItemObj = dateArray
												.getJSONObject(i);
										if (jsonItemObj == null
												|| jsonItemObj.length() <= 0) {
											continue;
										}
										Teacher teacher = Teacher
												.praseJson(jsonItemObj);
										mTeachers.add(teacher);
										Log.e(TAG, i + "==" + teacher.toString());
									}
								}

							}
							OnMessageResponse(url, json, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 根据老师Id查询班级信息 GetLevelClass_TeacherPuTong 查询谋算老师的班级信息
	 */
	public void getClassInfo() {
		final String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETLEVEL_CLASS_TEACHER_PUTONG;
		Map<String, String> params = new HashMap<String, String>();
		// Takes no arguments; the user id, mobile and password are read from
		// SharedPreferencesUtils at call time.
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg, status);
				if (TextUtils.isEmpty(msg)) {
					return;
				}
				Log.e(TAG, "----------" + url + "--------------");
				Log.e(TAG, msg);
				Log.e(TAG, "------------------------------");
				mClassMap.clear();
				try {
					JSONArray jsonReturnArray = new JSONArray(msg);
					if (jsonReturnArray != null && jsonReturnArray.length() > 0) {
						for (int i = 0; i < jsonReturnArray.length() - 1; i++) {
							JSONObject jsonResult = (JSONObject) jsonReturnArray
									.get(i);
							if (jsonResult == null || jsonResult.length() <= 0) {
								continue;
							}
							mClassMap.put(jsonResult.getString("Key"),
									jsonResult.getString("Value"));
						}
						if ("1".equals(mClassMap.get("State"))) {
							JSONObject jsonValueObj = jsonReturnArray
									.getJSONObject(jsonReturnArray.length() - 1);
							if (jsonValueObj != null
									&& jsonValueObj.length() > 0) {
								// mClasses is cleared only when the last element is a non-empty
								// object, and null results from SchoolClass.praseJson are dropped.
								mClasses.clear();
								String dateJson = jsonValueObj
										.getString("date");
								if (!TextUtils.isEmpty(dateJson)) {
									JSONArray dateArray = new JSONArray(
											dateJson);
									for (int i = 0; i < dateArray.length(); i++) {
										JSONObject jsonItemObj = dateArray
												.getJSONObject(i);
										if (jsonItemObj == null
												|| jsonItemObj.length() <= 0) {
											continue;
										}
										SchoolClass tmpClass = SchoolClass
												.praseJson(jsonItemObj);
										if (tmpClass != null) {
											mClasses.add(tmpClass);
											Log.e(TAG, i + "=="
													+ tmpClass.toString());
										}
									}
								}
							}
						}
					}
					// Unlike the two parent-side requests, this reports the response whenever the
					// array parses, even when State is not "1", so listeners should check
					// mClassMap before using mClasses.
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 通过班级id查询学生列表
	 * 
	 * @param classId
	 */
	public void getClassAllStudentsInfo(String classId) {
		final String url = "http://203.0.113.40:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GETLEVEL_CLASS_ALLSTUDENG_TEACHER_PUTONG;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", SharedPreferencesUtils.getUserId(mContext));
		params.put("UserMobile",
				SharedPreferencesUtils.getMobliePhoneNum(mContext));
		params.put("UserPassWord", SharedPreferencesUtils.getPassword(mContext));
		// ClassId selects the class whose students are fetched; the other parameters come from
		// stored preferences, as in getClassInfo.
		params.put("ClassId", classId);
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String msg, AjaxStatus status) {
				super.callback(url, msg, status);
				if (TextUtils.isEmpty(msg)) {
					return;
				}

				Log.e(TAG, "----------" + url + "--------------");
				Log.e(TAG, msg);
				Log.e(TAG, "------------------------------");
				mStudentMap.clear();
				try {
					JSONArray jsonReturnArray = new JSONArray(msg);
					if (jsonReturnArray != null && jsonReturnArray.length() > 0) {
						for (int i = 0; i < jsonReturnArray.length() - 1; i++) {
							JSONObject jsonResult = (JSONObject) jsonReturnArray
									.get(i);
							if (jsonResult == null || jsonResult.length() <= 0) {
								continue;
							}
							mStudentMap.put(jsonResult.getString("Key"),
									jsonResult.getString("Value"));
						}
						if ("1".equals(mStudentMap.get("State"))) {
							mClassStudents.clear();
							JSONObject jsonValueObj = jsonReturnArray
									.getJSONObject(jsonReturnArray.length() - 1);
							if (jsonValueObj != null
									&& jsonValueObj.length() > 0) {
								String dateJson = jsonValueObj
										.getString("date");
								if (!TextUtils.isEmpty(dateJson)) {
									JSONArray jsonStuArray = new JSONArray(
											dateJson);
									for (int i = 0; i < jsonStuArray.length(); i++) {
										JSONObject jsonStuObj = jsonStuArray
												.getJSONObject(i);
										if (jsonStuObj == null
												|| jsonStuObj.length() <= 0) {
											continue;
										}
										Teacher tmpStudent = Teacher
												.praseJson(jsonStuObj);
										mClassStudents.add(tmpStudent);
										Log.e(TAG, i + "==" + tmpStudent.toString());
									}
								}
							}
						}
					}
					// Reported after any successful parse, as in getClassInfo, while
					// mClassStudents is rebuilt only when State is "1".
					OnMessageResponse(url, msg, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
