/*
 * Holds one teacher and student pairing as an ActiveAndroid row in table Teacher, with a student
 * group and a teacher group of fields, each group carrying an app user id, a mobile, a TouXiang
 * value and a RongYunToken. Instances come from three places: praseJson fills one from a JSON
 * object, the Parcel CREATOR rebuilds one sent between Android components, and ActiveAndroid loads
 * saved rows. writeToParcel and createFromParcel must handle the sixteen fields in the same order,
 * because a parcel carries no field names. The unique TeacherId column keeps one saved row per
 * teacher id.
 */
package com.hs.novasoft.itemclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName:Teacher <br/>
 * Function: 老师对象
 */
@Table(name = "Teacher")
public class Teacher extends Model implements Parcelable
{
	@Column(name = "RelId")
	private String RelId;

	@Column(name = "StudentAppUserId")
	private String StudentAppUserId;

	@Column(name = "StudentAppUserMobile")
	private String StudentAppUserMobile;

	@Column(name = "StudentAppUserTouXiang")
	private String StudentAppUserTouXiang;

	@Column(name = "StudentClassName")
	private String StudentClassName;

	@Column(name = "StudentLevelName")
	private String StudentLevelName;

	@Column(name = "StudentName")
	private String StudentName;

	@Column(name = "StudentNo")
	private String StudentNo;

	/**
	 * Not a String, so the JSON parser rebuilds it through RongYunToken.praseString and a parcel
	 * carries it as a nested Parcelable.
	 */
	@Column(name = "StudentRongYunToken")
	private RongYunToken StudentRongYunToken;

	@Column(name = "TeacherAppUserId")
	private String TeacherAppUserId;

	@Column(name = "TeacherAppUserMobile")
	private String TeacherAppUserMobile;

	@Column(name = "TeacherAppUserTouXiang")
	private String TeacherAppUserTouXiang;

	/**
	 * Unique with REPLACE on conflict, so saving a Teacher whose TeacherId already exists deletes
	 * the old row and writes the new one, and a list that is fetched again can be saved again
	 * without duplicates. A null TeacherId never collides, since SQLite treats nulls in a unique
	 * column as distinct.
	 */
	@Column(name = "TeacherId", onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
	private String TeacherId;

	@Column(name = "TeacherMemo")
	private String TeacherMemo;

	@Column(name = "TeacherName")
	private String TeacherName;

	@Column(name = "TeacherRongYunToken")
	private RongYunToken TeacherRongYunToken;

	public String getRelId()
	{
		return RelId;
	}

	public void setRelId(String relId)
	{
		RelId = relId;
	}

	public String getStudentAppUserId()
	{
		return StudentAppUserId;
	}

	public void setStudentAppUserId(String studentAppUserId)
	{
		StudentAppUserId = studentAppUserId;
	}

	public String getStudentAppUserMobile()
	{
		return StudentAppUserMobile;
	}

	public void setStudentAppUserMobile(String studentAppUserMobile)
	{
		StudentAppUserMobile = studentAppUserMobile;
	}

	public String getStudentAppUserTouXiang()
	{
		return StudentAppUserTouXiang;
	}

	public void setStudentAppUserTouXiang(String studentAppUserTouXiang)
	{
		StudentAppUserTouXiang = studentAppUserTouXiang;
	}

	public String getStudentClassName()
	{
		return StudentClassName;
	}

	public void setStudentClassName(String studentClassName)
	{
		StudentClassName = studentClassName;
	}

	public String getStudentLevelName()
	{
		return StudentLevelName;
	}

	public void setStudentLevelName(String studentLevelName)
	{
		StudentLevelName = studentLevelName;
	}

	public String getStudentName()
	{
		return StudentName;
	}

	public void setStudentName(String studentName)
	{
		StudentName = studentName;
	}

	public String getStudentNo()
	{
		return StudentNo;
	}

	public void setStudentNo(String studentNo)
	{
		StudentNo = studentNo;
	}

	public RongYunToken getStudentRongYunToken()
	{
		return StudentRongYunToken;
	}

	public void setStudentRongYunToken(RongYunToken studentRongYunToken)
	{
		StudentRongYunToken = studentRongYunToken;
	}

	public String getTeacherAppUserId()
	{
		return TeacherAppUserId;
	}

	public void setTeacherAppUserId(String teacherAppUserId)
	{
		TeacherAppUserId = teacherAppUserId;
	}

	public String getTeacherAppUserMobile()
	{
		return TeacherAppUserMobile;
	}

	public void setTeacherAppUserMobile(String teacherAppUserMobile)
	{
		TeacherAppUserMobile = teacherAppUserMobile;
	}

	public String getTeacherAppUserTouXiang()
	{
		return TeacherAppUserTouXiang;
	}

	public void setTeacherAppUserTouXiang(String teacherAppUserTouXiang)
	{
		TeacherAppUserTouXiang = teacherAppUserTouXiang;
	}

	public String getTeacherId()
	{
		return TeacherId;
	}

	public void setTeacherId(String teacherId)
	{
		TeacherId = teacherId;
	}

	public String getTeacherMemo()
	{
		return TeacherMemo;
	}

	public void setTeacherMemo(String teacherMemo)
	{
		TeacherMemo = teacherMemo;
	}

	public String getTeacherName()
	{
		return TeacherName;
	}

	public void setTeacherName(String teacherName)
	{
		TeacherName = teacherName;
	}

	public RongYunToken getTeacherRongYunToken()
	{
		return TeacherRongYunToken;
	}

	public void setTeacherRongYunToken(RongYunToken teacherRongYunToken)
	{
		TeacherRongYunToken = teacherRongYunToken;
	}

	@Override
	public String toString()
	{
		// Null fields print as the text null, and the two tokens print through their own toString.
		return "Teacher [RelId=" + RelId + ", StudentAppUserId=" + StudentAppUserId + ", StudentAppUserMobile="
				+ StudentAppUserMobile + ", StudentAppUserTouXiang=" + StudentAppUserTouXiang + ", StudentClassName="
				+ StudentClassName + ", StudentLevelName=" + StudentLevelName + ", StudentName=" + StudentName
				+ ", StudentNo=" + StudentNo + ", StudentRongYunToken=" + StudentRongYunToken + ", TeacherAppUserId="
				+ TeacherAppUserId + ", TeacherAppUserMobile=" + TeacherAppUserMobile + ", TeacherAppUserTouXiang="
				+ TeacherAppUserTouXiang + ", TeacherId=" + TeacherId + ", TeacherMemo=" + TeacherMemo + ", TeacherName="
				+ TeacherName + ", TeacherRongYunToken=" + TeacherRongYunToken + "]";
	}

	// 解析单个老师JSON
	public static Teacher praseJson(JSONObject json)
	{
		// Created before the try so that a parse failure still returns an object; this method
		// never returns null.
		Teacher teacher = new Teacher();
		try
		{
			// getString throws JSONException when a key is absent, which jumps to the catch and
			// leaves this and every later field null. For example, with no StudentName key, RelId
			// through StudentLevelName are set, but StudentName, StudentNo and all teacher fields
			// stay null, TeacherId included. A JSON null value comes back as the text "null", not
			// as a Java null.
			teacher.setRelId(json.getString("RelId"));
			teacher.setStudentAppUserId(json.getString("StudentAppUserId"));
			teacher.setStudentAppUserMobile(json.getString("StudentAppUserMobile"));
			teacher.setStudentAppUserTouXiang(json.getString("StudentAppUserTouXiang"));
			teacher.setStudentClassName(json.getString("StudentClassName"));
			teacher.setStudentLevelName(json.getString("StudentLevelName"));
			teacher.setStudentName(json.getString("StudentName"));
			teacher.setStudentNo(json.getString("StudentNo"));
			// The token arrives as a string value and is turned into a RongYunToken by
			// RongYunToken.praseString before it is stored.
			teacher.setStudentRongYunToken(RongYunToken.praseString(json.getString("StudentRongYunToken")));

			teacher.setTeacherAppUserId(json.getString("TeacherAppUserId"));
			teacher.setTeacherAppUserMobile(json.getString("TeacherAppUserMobile"));
			teacher.setTeacherAppUserTouXiang(json.getString("TeacherAppUserTouXiang"));
			teacher.setTeacherId(json.getString("TeacherId"));
			teacher.setTeacherMemo(json.getString("TeacherMemo"));
			teacher.setTeacherName(json.getString("TeacherName"));
			teacher.setTeacherRongYunToken(RongYunToken.praseString(json.getString("TeacherRongYunToken")));
		}
		catch (JSONException e)
		{
			// The error is only printed, and the partly filled teacher is still returned below.
			e.printStackTrace();
		}
		return teacher;
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order is the wire format: createFromParcel reads the same sixteen values in
		// this exact sequence. Adding, removing or reordering a field here needs the same change
		// there.
		dest.writeString(this.RelId);
		dest.writeString(this.StudentAppUserId);
		dest.writeString(this.StudentAppUserMobile);
		dest.writeString(this.StudentAppUserTouXiang);
		dest.writeString(this.StudentClassName);
		dest.writeString(this.StudentLevelName);
		dest.writeString(this.StudentName);
		dest.writeString(this.StudentNo);
		// writeParcelable records the token's class name before its contents, and a null token is
		// written as a marker that reads back as null.
		dest.writeParcelable(this.StudentRongYunToken, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		dest.writeString(this.TeacherAppUserId);
		dest.writeString(this.TeacherAppUserMobile);
		dest.writeString(this.TeacherAppUserTouXiang);
		dest.writeString(this.TeacherId);
		dest.writeString(this.TeacherMemo);
		dest.writeString(this.TeacherName);
		dest.writeParcelable(this.TeacherRongYunToken, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}

	public static final Parcelable.Creator<Teacher> CREATOR = new Creator<Teacher>()
	{
		@Override
		public Teacher createFromParcel(Parcel source)
		{
			// Only the declared fields come from the parcel; the ActiveAndroid row id held by the
			// Model base is not among them.
			Teacher teacher = new Teacher();
			teacher.setRelId(source.readString());
			teacher.setStudentAppUserId(source.readString());
			teacher.setStudentAppUserMobile(source.readString());
			teacher.setStudentAppUserTouXiang(source.readString());
			teacher.setStudentClassName(source.readString());
			teacher.setStudentLevelName(source.readString());
			teacher.setStudentName(source.readString());
			teacher.setStudentNo(source.readString());
			// The RongYunToken class loader lets readParcelable resolve the class name that
			// writeParcelable stored; the cast holds as long as only RongYunToken values are
			// written in this slot.
			teacher.setStudentRongYunToken((RongYunToken) source.readParcelable(RongYunToken.class.getClassLoader()));
			teacher.setTeacherAppUserId(source.readString());
			teacher.setTeacherAppUserMobile(source.readString());
			teacher.setTeacherAppUserTouXiang(source.readString());
			teacher.setTeacherId(source.readString());
			teacher.setTeacherMemo(source.readString());
			teacher.setTeacherName(source.readString());
			teacher.setTeacherRongYunToken((RongYunToken) source.readParcelable(RongYunToken.class.getClassLoader()));
			return teacher;
		}

		@Override
		public Teacher[] newArray(int size)
		{
			// Used by Parcel when it reads arrays of Teacher; every entry starts null.
			return new Teacher[size];
		}
	};

}
