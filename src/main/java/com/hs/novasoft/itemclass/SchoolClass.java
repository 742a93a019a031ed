/*
 * Holds a class id and name parsed from a JSON object by praseJson. Parsing needs both keys and
 * gives null for a null or empty object or for any missing key.
 */
package com.hs.novasoft.itemclass;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级
 */
public class SchoolClass {

	private static final String TAG = SchoolClass.class.getSimpleName();
	private String ClassId;
	private String ClassName;

	public String getClassId() {
		return ClassId;
	}
	public void setClassId(String classId) {
		ClassId = classId;
	}
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}

	@Override
	public String toString() {
		return "SchoolClass [ClassId=" + ClassId + ", ClassName=" + ClassName + "]";
	}

	/**
	 * 解析一个班级对象，ClassId、ClassName必须有；空对象或解析失败时返回null
	 * @param json
	 * @return
	 */
	public static SchoolClass praseJson(JSONObject json) {
		SchoolClass schoolClass = null;
		// An empty object is turned away before any parsing, so {} yields null rather than a class
		// with null fields.
		if (json != null && json.length() > 0) {
			schoolClass = new SchoolClass();
			try {
				schoolClass.setClassId(json.getString("ClassId"));
				schoolClass.setClassName(json.getString("ClassName"));
			} catch (JSONException e) {
				Log.e(TAG, "JSON prase fail !", e);
				// The half-filled object is dropped, so a caller gets either both fields or null.
				schoolClass = null;
			}
		}
		return schoolClass;
	}
}
