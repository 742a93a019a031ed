/*
 * Stores a student's account, class and school details as an ActiveAndroid row in table "Student",
 * filled from server JSON. praseString turns text into a JSONObject and passes it to praseJson.
 * praseJson copies each key and parses the nested AppUserRongYunToken value through
 * RongYunToken.praseString. Unlike RongYunToken.praseJson, every JSONException here reaches the
 * caller, so a missing key makes parsing fail instead of returning a partial object. StudentNo is
 * a unique column, so saving a second row with the same StudentNo replaces the stored one.
 */
package com.hs.novasoft.itemclass;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Student")
public class Student extends Model {

	@Column(name = "AppUserId")
	private String AppUserId;
	
	@Column(name = "AppUserMobile")
	private String AppUserMobile;
	
	@Column(name = "AppUserRoleId")
	private String AppUserRoleId;
	
	/**
	 * Holds a RongYunToken, which is itself an ActiveAndroid Model. It is null when the nested
	 * JSON value is an empty string.
	 */
	@Column(name = "AppUserRongYunToken")
	private RongYunToken AppUserRongYunToken;
	
	@Column(name = "AppUserTouXiang")
	private String AppUserTouXiang;
	
	@Column(name = "CardTypeName")
	private String CardTypeName;
	
	@Column(name = "ClassName")
	private String ClassName;
	
	@Column(name = "IntoStudentYear")
	private String IntoStudentYear;
	
	@Column(name = "LevelName")
	private String LevelName;
	
	@Column(name = "SchoolName")
	private String SchoolName;
	
	@Column(name = "StudentCardNo")
	private String StudentCardNo;
	
	@Column(name = "StudentName")
	private String StudentName;
	
	/**
	 * unique with REPLACE means that on save, a row whose StudentNo already exists overwrites the
	 * old row.
	 */
	@Column(name = "StudentNo", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	private String StudentNo;
	
	@Column(name = "StudentSex")
	private String StudentSex;
	
	/**
	 * Primitive int column that stays 0 until set. praseJson reads it with getInt, so the JSON
	 * value must be a number or a numeric string.
	 */
	@Column(name = "IsCanFanTangChongZhi")
	private int IsCanFanTangChongZhi;
	
	public int getIsCanFanTangChongZhi() {
		return IsCanFanTangChongZhi;
	}

	public void setIsCanFanTangChongZhi(int isCanFanTangChongZhi) {
		IsCanFanTangChongZhi = isCanFanTangChongZhi;
	}
	
	
	public String getAppUserId() {
		return AppUserId;
	}

	public void setAppUserId(String appUserId) {
		AppUserId = appUserId;
	}

	public String getAppUserMobile() {
		return AppUserMobile;
	}

	public void setAppUserMobile(String appUserMobile) {
		AppUserMobile = appUserMobile;
	}

	public String getAppUserRoleId() {
		return AppUserRoleId;
	}

	public void setAppUserRoleId(String appUserRoleId) {
		AppUserRoleId = appUserRoleId;
	}

	public RongYunToken getAppUserRongYunToken()
	{
		return AppUserRongYunToken;
	}

	public void setAppUserRongYunToken(RongYunToken appUserRongYunToken)
	{
		AppUserRongYunToken = appUserRongYunToken;
	}

	public String getAppUserTouXiang() {
		return AppUserTouXiang;
	}

	public void setAppUserTouXiang(String appUserTouXiang) {
		AppUserTouXiang = appUserTouXiang;
	}

	public String getCardTypeName() {
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		CardTypeName = cardTypeName;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getIntoStudentYear() {
		return IntoStudentYear;
	}

	public void setIntoStudentYear(String intoStudentYear) {
		IntoStudentYear = intoStudentYear;
	}

	public String getLevelName() {
		return LevelName;
	}

	public void setLevelName(String levelName) {
		LevelName = levelName;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}

	public String getStudentCardNo() {
		return StudentCardNo;
	}

	public void setStudentCardNo(String studentCardNo) {
		StudentCardNo = studentCardNo;
	}

	public String getStudentName() {
		return StudentName;
	}

	public void setStudentName(String studentName) {
		StudentName = studentName;
	}

	public String getStudentNo() {
		return StudentNo;
	}

	public void setStudentNo(String studentNo) {
		StudentNo = studentNo;
	}

	public String getStudentSex() {
		return StudentSex;
	}

	public void setStudentSex(String studentSex) {
		StudentSex = studentSex;
	}

	@Override
	public String toString() {
		return "Student [AppUserId=" + AppUserId + ", AppUserMobile="
				+ AppUserMobile + ", AppUserRoleId=" + AppUserRoleId
				+ ", AppUserRongYunToken=" + AppUserRongYunToken + ", AppUserTouXiang="
				+ AppUserTouXiang + ", CardTypeName=" + CardTypeName
				+ ", ClassName=" + ClassName + ", IntoStudentYear="
				+ IntoStudentYear + ", LevelName=" + LevelName
				+ ", SchoolName=" + SchoolName + ", StudentCardNo="
				+ StudentCardNo + ", StudentName=" + StudentName
				+ ", StudentNo=" + StudentNo + ", StudentSex=" + StudentSex
				+ ", IsCanFanTangChongZhi=" + IsCanFanTangChongZhi + "]";
	}
	
	
	/**
	 * A null or empty string yields null; malformed text throws JSONException from the JSONObject
	 * constructor.
	 */
	public static Student praseString(String string) throws JSONException
	{
		if(TextUtils.isEmpty(string))return null;
		else{
			JSONObject json = new JSONObject(string);
			return praseJson(json);
		}
	}
	/**
	 * A null or empty object returns a Student with every field unset rather than null. Otherwise
	 * all fifteen keys must be present, because the first missing one throws JSONException out of
	 * this method. For example, a reply without "StudentSex" gives the caller an exception and no
	 * Student.
	 */
	public static Student praseJson(JSONObject json) throws JSONException
	{
		Student student = new Student();
		if(json != null && json.length()>0){
			student.setAppUserId(json.getString("AppUserId"));
			student.setAppUserMobile(json.getString("AppUserMobile"));
			student.setAppUserRoleId(json.getString("AppUserRoleId"));
			// getString returns the text form of the value, so either a nested JSON object or a
			// string holding JSON is parsed again. An empty string yields a null token. A token
			// whose code is not "200" yields a token object with null fields.
			student.setAppUserRongYunToken(RongYunToken.praseString(json.getString("AppUserRongYunToken")));
			student.setAppUserTouXiang(json.getString("AppUserTouXiang"));
			student.setCardTypeName(json.getString("CardTypeName"));
			student.setClassName(json.getString("ClassName"));
			student.setIntoStudentYear(json.getString("IntoStudentYear"));
			student.setLevelName(json.getString("LevelName"));
			student.setSchoolName(json.getString("SchoolName"));
			student.setStudentCardNo(json.getString("StudentCardNo"));
			student.setStudentName(json.getString("StudentName"));
			student.setStudentNo(json.getString("StudentNo"));
			student.setStudentSex(json.getString("StudentSex"));
			student.setIsCanFanTangChongZhi(json.getInt("IsCanFanTangChongZhi"));
			
		}
		return student;
	}
}
