/*
 * Holds one leave request with student, class, school, teacher and approval details, passed
 * between Android components as a Parcelable. The fields are set and read through plain setters
 * and getters. writeToParcel and createFromParcel move every field by position with writeString,
 * writeLong or writeInt. The write sequence and the read sequence must match type for type and
 * slot for slot. The two leave times are boxed Long values, which affects when the object can be
 * parceled.
 */
package com.hs.novasoft.itemclass;

import android.os.Parcel;
import android.os.Parcelable;

public class StuLeave implements Parcelable {
	private String CardTypeName;
	private String ClassName;
	private String FromAppUserId;
	private String FromAppUserMobile;
	private String FromTeacherId;
	private String IntoStudentYear;
	private String IsAdd;
	private String LevelName;
	/**
	 * Boxed Long, so it can be null after construction, but writeToParcel unboxes it and then
	 * needs a value.
	 */
	private Long QingJiaEndTime;
	private String QingJiaId;
	private String QingJiaLiYou;
	private Long QingJiaStartTime;
	private String SchoolCode;
	private String SchoolName;
	private String ShenPiLiYou;
	/**
	 * Primitive int, so it reads 0 until setStatus is called. StatusName is stored separately and
	 * is not derived from it here.
	 */
	private int Status;
	private String StatusName;
	private String StudentCardNo;
	private String StudentClassId;
	private String StudentId;
	private String StudentName;
	private String StudentNo;
	private String StudentSex;
	private String StudentTypeId;
	private String TeacherName;


	/**
	 * Used by createFromParcel. All reference fields start null and Status starts at 0.
	 */
	public StuLeave() {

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

	public String getFromAppUserId() {
		return FromAppUserId;
	}

	public void setFromAppUserId(String fromAppUserId) {
		FromAppUserId = fromAppUserId;
	}

	public String getFromAppUserMobile() {
		return FromAppUserMobile;
	}

	public void setFromAppUserMobile(String fromAppUserMobile) {
		FromAppUserMobile = fromAppUserMobile;
	}

	public String getFromTeacherId() {
		return FromTeacherId;
	}

	public void setFromTeacherId(String fromTeacherId) {
		FromTeacherId = fromTeacherId;
	}

	public String getIntoStudentYear() {
		return IntoStudentYear;
	}

	public void setIntoStudentYear(String intoStudentYear) {
		IntoStudentYear = intoStudentYear;
	}

	public String getIsAdd() {
		return IsAdd;
	}

	public void setIsAdd(String isAdd) {
		IsAdd = isAdd;
	}

	public String getLevelName() {
		return LevelName;
	}

	public void setLevelName(String levelName) {
		LevelName = levelName;
	}

	/**
	 * May return null if setQingJiaEndTime was never called or was given null.
	 */
	public Long getQingJiaEndTime() {
		return QingJiaEndTime;
	}

	public void setQingJiaEndTime(Long qingJiaEndTime) {
		QingJiaEndTime = qingJiaEndTime;
	}

	public String getQingJiaId() {
		return QingJiaId;
	}

	public void setQingJiaId(String qingJiaId) {
		QingJiaId = qingJiaId;
	}

	public String getQingJiaLiYou() {
		return QingJiaLiYou;
	}

	public void setQingJiaLiYou(String qingJiaLiYou) {
		QingJiaLiYou = qingJiaLiYou;
	}

	public Long getQingJiaStartTime() {
		return QingJiaStartTime;
	}

	/**
	 * Accepts null, but the start time must hold a value before writeToParcel runs.
	 */
	public void setQingJiaStartTime(Long qingJiaStartTime) {
		QingJiaStartTime = qingJiaStartTime;
	}

	public String getSchoolCode() {
		return SchoolCode;
	}

	public void setSchoolCode(String schoolCode) {
		SchoolCode = schoolCode;
	}

	public String getSchoolName() {
		return SchoolName;
	}

	public void setSchoolName(String schoolName) {
		SchoolName = schoolName;
	}

	public String getShenPiLiYou() {
		return ShenPiLiYou;
	}

	public void setShenPiLiYou(String shenPiLiYou) {
		ShenPiLiYou = shenPiLiYou;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getStatusName() {
		return StatusName;
	}

	public void setStatusName(String statusName) {
		StatusName = statusName;
	}

	public String getStudentCardNo() {
		return StudentCardNo;
	}

	public void setStudentCardNo(String studentCardNo) {
		StudentCardNo = studentCardNo;
	}

	public String getStudentClassId() {
		return StudentClassId;
	}

	public void setStudentClassId(String studentClassId) {
		StudentClassId = studentClassId;
	}

	public String getStudentId() {
		return StudentId;
	}

	public void setStudentId(String studentId) {
		StudentId = studentId;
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

	public String getStudentTypeId() {
		return StudentTypeId;
	}

	public void setStudentTypeId(String studentTypeId) {
		StudentTypeId = studentTypeId;
	}

	public String getTeacherName() {
		return TeacherName;
	}

	public void setTeacherName(String teacherName) {
		TeacherName = teacherName;
	}

	/**
	 * String concatenation prints unset fields as "null" and the two times as raw long values.
	 */
	@Override
	public String toString() {
		return "StuLeave [CardTypeName=" + CardTypeName + ", ClassName="
				+ ClassName + ", FromAppUserId=" + FromAppUserId
				+ ", FromAppUserMobile=" + FromAppUserMobile
				+ ", FromTeacherId=" + FromTeacherId + ", IntoStudentYear="
				+ IntoStudentYear + ", IsAdd=" + IsAdd + ", LevelName="
				+ LevelName + ", QingJiaEndTime=" + QingJiaEndTime
				+ ", QingJiaId=" + QingJiaId + ", QingJiaLiYou="
				+ QingJiaLiYou + ", QingJiaStartTime=" + QingJiaStartTime
				+ ", SchoolCode=" + SchoolCode + ", SchoolName=" + SchoolName
				+ ", ShenPiLiYou=" + ShenPiLiYou + ", Status=" + Status
				+ ", StatusName=" + StatusName + ", StudentCardNo="
				+ StudentCardNo + ", StudentClassId=" + StudentClassId
				+ ", StudentId=" + StudentId + ", StudentName=" + StudentName
				+ ", StudentNo=" + StudentNo + ", StudentSex=" + StudentSex
				+ ", StudentTypeId=" + StudentTypeId + ", TeacherName="
				+ TeacherName + "]";
	}

	/**
	 * Returns 0 because only strings and numbers are written, with no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 25 values in declaration order, with a long at the ninth and twelfth slots and an int
	 * at the sixteenth. If a field is added or moved here but not in createFromParcel, every later
	 * read takes bytes meant for another field. For example, reading a string where the ninth slot
	 * holds a long would shift everything after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CardTypeName);
		dest.writeString(ClassName);
		dest.writeString(FromAppUserId);
		dest.writeString(FromAppUserMobile);
		dest.writeString(FromTeacherId);
		dest.writeString(IntoStudentYear);
		dest.writeString(IsAdd);
		dest.writeString(LevelName);
		// Auto-unboxing throws NullPointerException when QingJiaEndTime is null, so both times
		// must be set before the object is parceled.
		dest.writeLong(QingJiaEndTime);
		dest.writeString(QingJiaId);
		dest.writeString(QingJiaLiYou);
		dest.writeLong(QingJiaStartTime);
		dest.writeString(SchoolCode);
		dest.writeString(SchoolName);
		dest.writeString(ShenPiLiYou);
		// Status is written as an int, so the reader must use readInt in the matching slot.
		dest.writeInt(Status);
		dest.writeString(StatusName);
		dest.writeString(StudentCardNo);
		dest.writeString(StudentClassId);
		dest.writeString(StudentId);
		dest.writeString(StudentName);
		dest.writeString(StudentNo);
		dest.writeString(StudentSex);
		dest.writeString(StudentTypeId);
		dest.writeString(TeacherName);
	}

	/**
	 * Android looks up this public static field by name to rebuild StuLeave objects and arrays
	 * from a Parcel.
	 */
	public static final Creator<StuLeave> CREATOR = new Creator<StuLeave>() {

		@Override
		public StuLeave[] newArray(int size) {
			return new StuLeave[size];
		}

		// Reads back in exactly the order of writeToParcel. Each Parcel value goes through its
		// setter on a fresh instance.
		@Override
		public StuLeave createFromParcel(Parcel source) {
			StuLeave sl = new StuLeave();
			sl.setCardTypeName(source.readString());
			sl.setClassName(source.readString());
			sl.setFromAppUserId(source.readString());
			sl.setFromAppUserMobile(source.readString());
			sl.setFromTeacherId(source.readString());
			sl.setIntoStudentYear(source.readString());
			sl.setIsAdd(source.readString());
			sl.setLevelName(source.readString());
			// readLong returns a primitive that is autoboxed, so after a Parcel round trip both
			// times are never null.
			sl.setQingJiaEndTime(source.readLong());
			sl.setQingJiaId(source.readString());
			sl.setQingJiaLiYou(source.readString());
			sl.setQingJiaStartTime(source.readLong());
			sl.setSchoolCode(source.readString());
			sl.setSchoolName(source.readString());
			sl.setShenPiLiYou(source.readString());
			// The sixteenth slot is the int Status; readInt here matches writeInt in
			// writeToParcel.
			sl.setStatus(source.readInt());
			sl.setStatusName(source.readString());
			sl.setStudentCardNo(source.readString());
			sl.setStudentClassId(source.readString());
			sl.setStudentId(source.readString());
			sl.setStudentName(source.readString());
			sl.setStudentNo(source.readString());
			sl.setStudentSex(source.readString());
			sl.setStudentTypeId(source.readString());
			sl.setTeacherName(source.readString());
			return sl;
		}
	};

}
