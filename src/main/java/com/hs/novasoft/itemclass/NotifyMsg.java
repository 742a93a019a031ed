/*
 * Carries one notification record as plain String fields with getters and setters. Nothing here
 * parses or validates, so each field stays null until its setter runs.
 */
package com.hs.novasoft.itemclass;

/**
 * 学校通知
 */
public class NotifyMsg {

	private String FromTeacherId;//老师ID
	private String SchoolCode;
	private String StudentAppId;
	private String StudentId;
	private String StudentNo;
	private String TeacherName;//老师名字
	private String TongZhiContent;
	/**
	 * The id is a String, so code comparing two records must use equals, not ==.
	 */
	private String TongZhiId;
	/**
	 * The time is kept as the exact String it was set with; no date parsing or formatting happens
	 * in this class.
	 */
	private String TongZhiTime;
	private String TongZhiTitle;
	
	
	public String getFromTeacherId() {
		return FromTeacherId;
	}
	public void setFromTeacherId(String fromTeacherId) {
		FromTeacherId = fromTeacherId;
	}
	public String getSchoolCode() {
		return SchoolCode;
	}
	public void setSchoolCode(String schoolCode) {
		SchoolCode = schoolCode;
	}
	public String getStudentAppId() {
		return StudentAppId;
	}
	public void setStudentAppId(String studentAppId) {
		StudentAppId = studentAppId;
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
	public String getTeacherName() {
		return TeacherName;
	}
	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}
	public String getTongZhiContent() {
		return TongZhiContent;
	}
	public void setTongZhiContent(String tongZhiContent) {
		TongZhiContent = tongZhiContent;
	}
	public String getTongZhiId() {
		return TongZhiId;
	}
	public void setTongZhiId(String tongZhiId) {
		TongZhiId = tongZhiId;
	}
	public String getTongZhiTime() {
		return TongZhiTime;
	}
	public void setTongZhiTime(String tongZhiTime) {
		TongZhiTime = tongZhiTime;
	}
	public String getTongZhiTitle() {
		return TongZhiTitle;
	}
	public void setTongZhiTitle(String tongZhiTitle) {
		TongZhiTitle = tongZhiTitle;
	}
	
	/**
	 * Prints all ten fields in declaration order, nulls included, for use in logging.
	 */
	@Override
	public String toString() {
		return "NotifyMsg [FromTeacherId=" + FromTeacherId + ", SchoolCode="
				+ SchoolCode + ", StudentAppId=" + StudentAppId
				+ ", StudentId=" + StudentId + ", StudentNo=" + StudentNo
				+ ", TeacherName=" + TeacherName + ", TongZhiContent="
				+ TongZhiContent + ", TongZhiId=" + TongZhiId
				+ ", TongZhiTime=" + TongZhiTime + ", TongZhiTitle="
				+ TongZhiTitle + "]";
	}
	
	
	
	
}
