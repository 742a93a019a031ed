/*
 * Holds one borrowing record of eleven String fields. It can be parsed from JSON text with
 * praseStr or from a JSONObject that is already parsed with praseJson. praseStr only turns the
 * text into an object and hands it on, so every rule about fields lives in praseJson alone.
 */
package com.hs.novasoft.itemclass;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园卡——图书馆
 */
public class OcLibrary {

	/**
	 * Tag for the log line written when praseJson fails.
	 */
	private static final String TAG = OcLibrary.class.getSimpleName();
	private String BookAuthor;
	private String BookBiaoQian;
	private String BookChuBanTime;
	private String BookName;
	/**
	 * The field, JSON key, getter and setter all use the name BoolId, so the incoming JSON must
	 * carry exactly that key.
	 */
	private String BoolId;
	private String BorrowTime;
	private String LogId;
	/**
	 * ReturnTime is read with getString like every other field, so JSON that lacks this key is
	 * rejected as a whole.
	 */
	private String ReturnTime;
	private String SchoolCode;
	private String StudentId;
	private String StudentNo;
	public String getBookAuthor() {
		return BookAuthor;
	}
	public void setBookAuthor(String bookAuthor) {
		BookAuthor = bookAuthor;
	}
	public String getBookBiaoQian() {
		return BookBiaoQian;
	}
	public void setBookBiaoQian(String bookBiaoQian) {
		BookBiaoQian = bookBiaoQian;
	}
	public String getBookChuBanTime() {
		return BookChuBanTime;
	}
	public void setBookChuBanTime(String bookChuBanTime) {
		BookChuBanTime = bookChuBanTime;
	}
	public String getBookName() {
		return BookName;
	}
	public void setBookName(String bookName) {
		BookName = bookName;
	}
	public String getBoolId() {
		return BoolId;
	}
	public void setBoolId(String boolId) {
		BoolId = boolId;
	}
	public String getBorrowTime() {
		return BorrowTime;
	}
	public void setBorrowTime(String borrowTime) {
		BorrowTime = borrowTime;
	}
	public String getLogId() {
		return LogId;
	}
	public void setLogId(String logId) {
		LogId = logId;
	}
	public String getReturnTime() {
		return ReturnTime;
	}
	public void setReturnTime(String returnTime) {
		ReturnTime = returnTime;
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
		return "OcLibrary [BookAuthor=" + BookAuthor + ", BookBiaoQian="
				+ BookBiaoQian + ", BookChuBanTime=" + BookChuBanTime
				+ ", BookName=" + BookName + ", BoolId=" + BoolId
				+ ", BorrowTime=" + BorrowTime + ", LogId=" + LogId
				+ ", ReturnTime=" + ReturnTime + ", SchoolCode=" + SchoolCode
				+ ", StudentId=" + StudentId + ", StudentNo=" + StudentNo + "]";
	}
	
	/**
	 * 解析字符串
	 * @param jsonStr
	 * @return
	 * @throws JSONException
	 */
	public static OcLibrary praseStr(String jsonStr) throws JSONException {
		// Both null and "" return null here before any parsing. Text that is not a JSON object
		// throws JSONException out to the caller, because this method does not catch it.
		if (TextUtils.isEmpty(jsonStr)) {
			return null;

		}
		JSONObject json = new JSONObject(jsonStr);
		return praseJson(json);
	}
	
	/**
	 * 解析JSONObject对象
	 * @param json
	 * @return
	 */
	public static OcLibrary praseJson(JSONObject json) {
		OcLibrary ocLibrary = null;
		// Only null is filtered here, unlike OcKaoQin.praseJson: {} gets past this check, fails on
		// BookAuthor inside the try, and returns null through the catch.
		if (json != null) {

			try {
				ocLibrary = new OcLibrary();
				// Every one of the eleven keys is required, and the first missing one jumps to the
				// catch.
				ocLibrary.setBookAuthor(json.getString("BookAuthor"));
				ocLibrary.setBookBiaoQian(json.getString("BookBiaoQian"));
				ocLibrary.setBookChuBanTime(json.getString("BookChuBanTime"));
				ocLibrary.setBookName(json.getString("BookName"));
				ocLibrary.setBoolId(json.getString("BoolId"));
				ocLibrary.setBorrowTime(json.getString("BorrowTime"));
				ocLibrary.setLogId(json.getString("LogId"));
				ocLibrary.setReturnTime(json.getString("ReturnTime"));
				ocLibrary.setSchoolCode(json.getString("SchoolCode"));
				ocLibrary.setStudentId(json.getString("StudentId"));
				ocLibrary.setStudentNo(json.getString("StudentNo"));

			} catch (JSONException e) {
				Log.e(TAG, "Json prase fail !", e);
				// Resetting to null means callers get either a complete record or null, never a
				// partly filled one.
				ocLibrary = null;
			}

		}
		return ocLibrary;

	}
	
	
}
