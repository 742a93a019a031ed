/*
 * Fetches the signed-in user's contact lists from the app's POST endpoint and parses them into
 * public fields that callers read once notified. Each request posts the user id, mobile number and
 * password. The callback expects a JSON array whose leading entries are Key/Value status pairs and
 * whose last entry holds a "date" string containing the list itself. Only when the pairs carry
 * State "1" is the matching list rebuilt, and the teacher-side lists also save every contact as a
 * UseInfo record. Listeners are told through BaseModel's OnMessageResponse, and one shared
 * instance is handed out by getInstance.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;
import com.hs.novasoft.R;
import com.hs.novasoft.itemclass.Student;
import com.hs.novasoft.itemclass.Teacher;
import com.hs.novasoft.itemclass.UseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表请求
 * 
 */
public class GetFriendsMode extends BaseModel {
	protected final static String TAG = "GetFriendsMode";
	/**
	 * Status pairs from the student-list response, such as "State" mapped to "1". The map is only
	 * written to, so keys from an earlier response stay until a later response overwrites them.
	 */
	public HashMap<String, String> mStudentsMap = new HashMap<String, String>();
	public ArrayList<Student> mStudents = new ArrayList<Student>();
	/**
	 * Shared by getTeachersList and getParensListFromTeacher. It is emptied right after State "1"
	 * is seen, so after a successful parse it holds nothing.
	 */
	public HashMap<String, String> mTeachersMap = new HashMap<String, String>();
	/**
	 * Filled by both teacher-side calls: teacher records from getTeachersList, and records read
	 * through their student fields from getParensListFromTeacher. Whichever response arrives last
	 * decides the contents.
	 */
	public ArrayList<Teacher> mTeachers = new ArrayList<Teacher>();

	private static GetFriendsMode mGetFriendsMode;

	/**
	 * Builds the instance on first use with that call's context, and later calls return the same
	 * object whatever context they pass.
	 */
	public static GetFriendsMode getInstance(Context context) {
		if (mGetFriendsMode == null) {
			mGetFriendsMode = new GetFriendsMode(context);
		}
		return mGetFriendsMode;
	}

	/**
	 * Static and reassigned by every constructor call. getParensListFromTeacher uses it to turn a
	 * student name into a display name.
	 */
	private static String parentsFormat;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public GetFriendsMode(Context context) {
		super(context);
		parentsFormat = context.getResources().getString(R.string.format_parents);
	}

	/**
	 * 我的监护学生列表
	 * 
	 * @param useId
	 * @param phone
	 * @param password
	 */
	public void getMyStudentList(String useId, String phone,
			String password) {
		// The request type is picked by the InterFaceUtils constant appended to the query string.
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_MYSTUDENT_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", useId);
		params.put("UserMobile", phone);
		params.put("UserPassWord", password);

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				super.callback(url, jo, status);
				Log.e(TAG, url + "\n" + jo);
				// An empty or missing body ends the callback without notifying listeners.
				if (TextUtils.isEmpty(jo)) {
					return;
				}
				try {
					JSONArray jArray = new JSONArray(jo);
					JSONObject json = null;
					if (jArray != null && jArray.length() > 0) {
						// Stops one short of the end because the last element is the payload
						// object, not a Key/Value pair. For example, in a 3-element array indexes
						// 0 and 1 are read as pairs and index 2 carries "date".
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							if (json != null && json.length() > 0) {
								mStudentsMap.put(json.getString("Key"),
										json.getString("Value"));
							}
						}
						Student student = null;
						Log.e(TAG, mStudentsMap.toString());
						// Comparing from the literal side gives false when "State" is absent.
						if ("1".equals(mStudentsMap.get("State"))) {
							// The list is cleared only on success, so a failed response leaves the
							// previous students in place.
							mStudents.clear();
							json = jArray
									.getJSONObject(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								// "date" holds the student array as JSON text, which is parsed a
								// second time here.
								String msgs = json.getString("date");
								if (!TextUtils.isEmpty(msgs)) {
									JSONArray sArray = new JSONArray(msgs);
									for (int j = 0; j < sArray.length(); j++) {
										json = sArray
												.getJSONObject(j);
										if (json != null && json.length() > 0) {
											student = Student.praseJson(json);
											mStudents.add(student);
											Log.e(TAG, j + "==" + student.toString());
										}
									}
								}
							}
						}
					}
					// Runs whenever the body parsed, whatever State was, so listeners have to
					// check mStudentsMap themselves.
					OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 教师好友列表
	 * 
	 * @param useId
	 * @param phone
	 * @param password
	 * @param studentNo
	 */
	public void getTeachersList(String useId, String phone,
			String password, String studentNo) {
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_RONGYUNFRIENT_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", useId);
		params.put("UserMobile", phone);
		params.put("UserPassWord", password);
		params.put("StudentNo", studentNo);

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				super.callback(url, jo, status);
				Log.e(TAG, url + "\n" + jo);
				if (TextUtils.isEmpty(jo)) {
					return;
				}
				try {
					JSONArray jArray = new JSONArray(jo);
					JSONObject json = null;
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							if (json != null && json.length() > 0) {
								mTeachersMap.put(json.getString("Key"),
										json.getString("Value"));
							}
						}
						Teacher teacher = null;
						if (mTeachersMap.get("State").equals("1")) {
							// Emptied here, so after a successful parse listeners cannot read
							// State back from this map.
							mTeachersMap.clear();
							mTeachers.clear();
							json = jArray
									.getJSONObject(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								String msgs = json.getString("date");
								if (!TextUtils.isEmpty(msgs)) {
									JSONArray sArray = new JSONArray(msgs);
									for (int j = 0; j < sArray.length(); j++) {
										json = sArray
												.getJSONObject(j);
										if (json != null && json.length() > 0) {
											teacher = Teacher.praseJson(json);
											// Each teacher is mirrored into a UseInfo row. Its id
											// comes from Long.parseLong, so a non-numeric app user
											// id throws NumberFormatException, which the
											// JSONException catch does not handle.
											UseInfo item = new UseInfo();
											item.useId = teacher.getTeacherAppUserId();
											item.id = Long.parseLong(item.useId);
											item.name = teacher.getTeacherName();
											item.portraitUri = teacher.getTeacherAppUserTouXiang();
											item.save();// 保存到数据库中
											mTeachers.add(teacher);
											Log.e(TAG, j + "==" + teacher.toString());
										}
									}
								}
							}
							// Listeners are notified only on State "1", unlike getMyStudentList.
							OnMessageResponse(url, jo, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}
	
	/**
	 * 好友列表
	 * 
	 * @param useId
	 * @param phone
	 * @param password
	 */
	public void getParensListFromTeacher(String useId, String phone,
			String password) {
		// Same request type as getTeachersList, but StudentNo is left out.
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.GET_RONGYUNFRIENT_LIST;
		Map<String, String> params = new HashMap<String, String>();
		params.put("UserId", useId);
		params.put("UserMobile", phone);
		params.put("UserPassWord", password);

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				super.callback(url, jo, status);
				Log.e(TAG, url + "\n getParensListFromTeacher==" + jo);
				if (TextUtils.isEmpty(jo)) {
					return;
				}
				try {
					JSONArray jArray = new JSONArray(jo);
					JSONObject json = null;
					if (jArray != null && jArray.length() > 0) {
						for (int i = 0; i < jArray.length() - 1; i++) {
							json = (JSONObject) jArray.get(i);
							if (json != null && json.length() > 0) {
								mTeachersMap.put(json.getString("Key"),
										json.getString("Value"));
							}
						}
						Teacher teacher = null;
						if (mTeachersMap.get("State").equals("1")) {
							mTeachersMap.clear();
							mTeachers.clear();
							json = jArray
									.getJSONObject(jArray.length() - 1);
							if (json != null && json.length() > 0) {
								String msgs = json.getString("date");
								if (!TextUtils.isEmpty(msgs)) {
									JSONArray sArray = new JSONArray(msgs);
									for (int j = 0; j < sArray.length(); j++) {
										json = sArray
												.getJSONObject(j);
										if (json != null && json.length() > 0) {
											teacher = Teacher.praseJson(json);
											UseInfo item = new UseInfo();
											// Reads the student-side fields of each Teacher
											// record. The display name wraps the student's name in
											// parentsFormat.
											item.useId = teacher.getStudentAppUserId();
											item.id = Long.parseLong(item.useId);
											item.name = String.format(parentsFormat, teacher.getStudentName());
											item.portraitUri = teacher.getStudentAppUserTouXiang();
											item.save();// 保存到数据库中
											mTeachers.add(teacher);
											Log.e(TAG, j + "==" + teacher.toString());
										}
									}
								}
							}
							OnMessageResponse(url, jo, status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}
	
	/**
	 * 上传头像
	 * 
	 * @param file
	 * @throws FileNotFoundException
	 */
	public void uploadHeadIcon(String useId, String phone,
			String password, File file) throws FileNotFoundException {
		// Values are Object so the file stream can be sent alongside the string fields.
		Map<String, Object> params = new HashMap<String, Object>();
		String url = "http://203.0.113.1:8800/app/apppost.aspx/App/AppPost.aspx?" + InterFaceUtils.UPDATE_PHOTO;
		params.put("UserId", useId);
		params.put("UserMobile", phone);
		params.put("UserPassWord", password);
		// The stream is opened before any request is made, so a missing file throws
		// FileNotFoundException to the caller.
		InputStream in = new FileInputStream(file);
		params.put(null, in);

		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String jo, AjaxStatus status) {
				super.callback(url, jo, status);
				// The reply is only logged, and no listener is notified.
				Log.e(TAG, "uploadHeadIcon\n" + jo);
			}

		});
	}
}
