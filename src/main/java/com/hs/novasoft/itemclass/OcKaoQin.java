/*
 * Holds one record of five String fields and builds it from a JSONObject with the static
 * praseJson. The parser returns null rather than throwing, both for input it skips and for input
 * that fails to parse.
 */
package com.hs.novasoft.itemclass;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园卡--考勤记录
 */
public class OcKaoQin {

	private static final String TAG = OcKaoQin.class.getSimpleName();
	private String KaoQinId;
	private String KaoQinTime;
	private String SchoolCode;
	private String StudentId;
	private String StudentNo;
	public String getKaoQinId() {
		return KaoQinId;
	}
	public void setKaoQinId(String kaoQinId) {
		KaoQinId = kaoQinId;
	}
	public String getKaoQinTime() {
		return KaoQinTime;
	}
	public void setKaoQinTime(String kaoQinTime) {
		KaoQinTime = kaoQinTime;
	}
	public String getSchoolCode() {
		return SchoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		SchoolCode = schoolCode;
	}
	public String getStudentId() {
		return StudentId;
	}
	public void setStudentId(String studentId) {
		StudentId = studentId;
	}
	public String getStudentNo() {
		return StudentNo;
	}
	public void setStudentNo(String studentNo) {
		StudentNo = studentNo;
	}
	@Override
	public String toString() {
		return "OcKaoQin [KaoQinId=" + KaoQinId + ", KaoQinTime=" + KaoQinTime
				+ ", SchoolCode=" + SchoolCode + ", StudentId=" + StudentId
				+ ", StudentNo=" + StudentNo + "]";
	}
	
	
	/**
	 * 解析一个考勤对象,空对象或解析失败时返回null
	 * @param json
	 * @return
	 */
	public static OcKaoQin praseJson(JSONObject json) {

		// Starts as null, so a null argument or an empty object returns null without reading any
		// key.
		OcKaoQin kaoQin = null;
		if (json != null && json.length() > 0) {
			kaoQin = new OcKaoQin();
			try {
				kaoQin.setKaoQinId(json.getString("KaoQinId"));
				kaoQin.setKaoQinTime(json.getString("KaoQinTime"));
				kaoQin.setSchoolCode(json.getString("SchoolCode"));
				kaoQin.setStudentId(json.getString("StudentId"));
				kaoQin.setStudentNo(json.getString("StudentNo"));
				
			} catch (JSONException e) {
				// Any missing key discards the whole record: {"KaoQinId":"7"} logs the exception
				// and returns null, so a partially filled object is never returned.
				Log.e(TAG, "JSON prase fail !", e);
				kaoQin = null;
			}
		}

		return kaoQin;
	}
	
}
