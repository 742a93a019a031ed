/*
 * Holds one record of six String fields and builds it from a JSONObject through the static
 * praseJson, which reads each field by its exact key name and returns either a fully filled record
 * or null.
 */
package com.hs.novasoft.itemclass;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园卡——就餐记录
 */
public class OcJiuCan {
	/**
	 * Tag for the log line written when parsing fails.
	 */
	private static final String TAG = OcJiuCan.class.getSimpleName();
	private String JiuCanId;
	private String JiuCanPrice;
	private String JiuCanTime;
	private String SchoolCode;
	private String StudentId;
	private String StudentNo;
	public String getJiuCanId() {
		return JiuCanId;
	}
	public void setJiuCanId(String jiuCanId) {
		JiuCanId = jiuCanId;
	}
	public String getJiuCanPrice() {
		return JiuCanPrice;
	}
	public void setJiuCanPrice(String jiuCanPrice) {
		JiuCanPrice = jiuCanPrice;
	}
	public String getJiuCanTime() {
		return JiuCanTime;
	}
	public void setJiuCanTime(String jiuCanTime) {
		JiuCanTime = jiuCanTime;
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
		return "OcJiuCan [JiuCanId=" + JiuCanId + ", JiuCanPrice="
				+ JiuCanPrice + ", JiuCanTime=" + JiuCanTime + ", SchoolCode="
				+ SchoolCode + ", StudentId=" + StudentId + ", StudentNo="
				+ StudentNo + "]";
	}
	
	
	/**
	 * All six keys are required: getString throws on the first missing one, and the half-filled
	 * object is dropped. For example, an object lacking StudentNo logs the failure and returns
	 * null. A null json argument is not checked and throws NullPointerException, which this catch
	 * does not handle.
	 */
	public static OcJiuCan praseJson(JSONObject json) {
		OcJiuCan ocJiuCan = new OcJiuCan();
		try {
			ocJiuCan.setJiuCanId(json.getString("JiuCanId"));
			// Android's org.json getString turns a numeric value into its text, so a price of 3.5
			// is stored as "3.5".
			ocJiuCan.setJiuCanPrice(json.getString("JiuCanPrice"));
			ocJiuCan.setJiuCanTime(json.getString("JiuCanTime"));
			ocJiuCan.setSchoolCode(json.getString("SchoolCode"));
			ocJiuCan.setStudentId(json.getString("StudentId"));
			ocJiuCan.setStudentNo(json.getString("StudentNo"));
		} catch (JSONException e) {
			Log.e(TAG, "JSON PRASE FAIL");
			ocJiuCan = null;
		}
		return ocJiuCan;

	}
	
}
