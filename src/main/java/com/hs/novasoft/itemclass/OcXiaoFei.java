/*
 * Holds one spending record of seven String fields and builds it from a JSONObject with the static
 * praseJson. The parser returns either a fully filled record or null.
 */
package com.hs.novasoft.itemclass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园卡之消费记录
 */
public class OcXiaoFei {

	private String SchoolCode;//学校编号
	private String StudentId;//学生ID
	private String StudentNo;//学生学号
	private String XiaoFeiId;//消费记录ID
	private String XiaoFeiPrice;//价格
	private String XiaoFeiTime;//时间
	private String XiaoFeiYongTu;//用途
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
	public String getXiaoFeiId() {
		return XiaoFeiId;
	}
	public void setXiaoFeiId(String xiaoFeiId) {
		XiaoFeiId = xiaoFeiId;
	}
	public String getXiaoFeiPrice() {
		return XiaoFeiPrice;
	}
	public void setXiaoFeiPrice(String xiaoFeiPrice) {
		XiaoFeiPrice = xiaoFeiPrice;
	}
	public String getXiaoFeiTime() {
		return XiaoFeiTime;
	}
	public void setXiaoFeiTime(String xiaoFeiTime) {
		XiaoFeiTime = xiaoFeiTime;
	}
	public String getXiaoFeiYongTu() {
		return XiaoFeiYongTu;
	}
	public void setXiaoFeiYongTu(String xiaoFeiYongTu) {
		XiaoFeiYongTu = xiaoFeiYongTu;
	}
	@Override
	public String toString() {
		return "OcXiaoFei [SchoolCode=" + SchoolCode + ", StudentId="
				+ StudentId + ", StudentNo=" + StudentNo + ", XiaoFeiId="
				+ XiaoFeiId + ", XiaoFeiPrice=" + XiaoFeiPrice
				+ ", XiaoFeiTime=" + XiaoFeiTime + ", XiaoFeiYongTu="
				+ XiaoFeiYongTu + "]";
	}
	
	/**
	 * 解析校园卡的消费记录
	 * @param json
	 * @return
	 */
	public static OcXiaoFei praseJson(JSONObject json) {
		// The record is created before any key is read, and the catch below replaces it with null,
		// so no partly filled object ever reaches the caller.
		OcXiaoFei xiaoFei = new OcXiaoFei();
		try {
			xiaoFei.setSchoolCode(json.getString("SchoolCode"));
			xiaoFei.setStudentId(json.getString("StudentId"));
			xiaoFei.setStudentNo(json.getString("StudentNo"));
			xiaoFei.setXiaoFeiId(json.getString("XiaoFeiId"));
			// As with the other fields, Android's org.json getString turns a numeric price into
			// text, so 12.5 is stored as "12.5".
			xiaoFei.setXiaoFeiPrice(json.getString("XiaoFeiPrice"));
			xiaoFei.setXiaoFeiTime(json.getString("XiaoFeiTime"));
			xiaoFei.setXiaoFeiYongTu(json.getString("XiaoFeiYongTu"));
		} catch (JSONException e) {
			// Nothing is logged here, unlike the other record parsers, so a missing key silently
			// yields null. A null json argument throws NullPointerException, which this catch does
			// not handle.
			xiaoFei = null;
		}
		return xiaoFei;
	}

}
