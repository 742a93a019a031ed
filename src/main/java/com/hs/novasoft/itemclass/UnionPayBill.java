/*
 * Groups the values of one UnionPay order as plain fields: the id and mobile of the app user it
 * came from, the student's identity, class and school, the ChongZhiPrice, several time values and
 * an int Status. Values go in one at a time through setters and come back through getters, with
 * toString for logging. Nothing in the class converts or checks a value.
 */
package com.hs.novasoft.itemclass;

/**
 * ClassName:UnionPayBill <br/>
 * Function: 银联订单类 <br/>
 * This is a plain holder with no parsing, persistence or Parcelable support. Unlike Teacher
 * and UseInfo, it cannot be stored through ActiveAndroid or passed as a Parcelable. Every
 * field starts as null except Status.
 */

public class UnionPayBill
{
	/**
	 * AddTime, ChongZhiTime and DealTime are Strings with no format enforced. Sorting them as text
	 * gives time order only if every value uses the same fixed-width format.
	 */
	private String AddTime;
	/**
	 * BillId is an ordinary field, and equals and hashCode are not overridden, so two bills with
	 * the same BillId are still different objects to sets and maps.
	 */
	private String BillId;
	private String CardTypeName;
	/**
	 * Kept as a String, so the amount stays exactly as given. Nothing here parses it, and any
	 * arithmetic needs a conversion by the caller, where a non-numeric value would fail.
	 */
	private String ChongZhiPrice;
	private String ChongZhiTime;
	private String ClassName;
	private String DealTime;
	private String FromAppUserId;
	private String FromAppUserMobile;
	private String IntoStudentYear;
	private String LevelName;
	private String SchoolCode;
	private String SchoolName;
	/**
	 * The only primitive field. It defaults to 0, so getStatus returns 0 both for a bill that was
	 * never given a status and for one set to 0; the meaning of the codes is not defined here.
	 */
	private int Status;
	private String StudentCardNo;
	private String StudentClassId;
	private String StudentId;
	private String StudentName;
	private String StudentNo;
	private String StudentSex;
	private String StudentTypeId;

	public String getAddTime()
	{
		return AddTime;
	}

	public void setAddTime(String addTime)
	{
		AddTime = addTime;
	}

	public String getBillId()
	{
		return BillId;
	}

	public void setBillId(String billId)
	{
		BillId = billId;
	}

	public String getCardTypeName()
	{
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName)
	{
		CardTypeName = cardTypeName;
	}

	public String getChongZhiPrice()
	{
		return ChongZhiPrice;
	}

	public void setChongZhiPrice(String chongZhiPrice)
	{
		ChongZhiPrice = chongZhiPrice;
	}

	public String getChongZhiTime()
	{
		return ChongZhiTime;
	}

	public void setChongZhiTime(String chongZhiTime)
	{
		ChongZhiTime = chongZhiTime;
	}

	public String getClassName()
	{
		return ClassName;
	}

	public void setClassName(String className)
	{
		ClassName = className;
	}

	public String getDealTime()
	{
		return DealTime;
	}

	public void setDealTime(String dealTime)
	{
		DealTime = dealTime;
	}

	public String getFromAppUserId()
	{
		return FromAppUserId;
	}

	public void setFromAppUserId(String fromAppUserId)
	{
		FromAppUserId = fromAppUserId;
	}

	public String getFromAppUserMobile()
	{
		return FromAppUserMobile;
	}

	public void setFromAppUserMobile(String fromAppUserMobile)
	{
		FromAppUserMobile = fromAppUserMobile;
	}

	public String getIntoStudentYear()
	{
		return IntoStudentYear;
	}

	public void setIntoStudentYear(String intoStudentYear)
	{
		IntoStudentYear = intoStudentYear;
	}

	public String getLevelName()
	{
		return LevelName;
	}

	public void setLevelName(String levelName)
	{
		LevelName = levelName;
	}

	public String getSchoolCode()
	{
		return SchoolCode;
	}

	public void setSchoolCode(String schoolCode)
	{
		SchoolCode = schoolCode;
	}

	public String getSchoolName()
	{
		return SchoolName;
	}

	public void setSchoolName(String schoolName)
	{
		SchoolName = schoolName;
	}

	public int getStatus()
	{
		return Status;
	}

	/**
	 * Any int is accepted with no range check.
	 */
	public void setStatus(int status)
	{
		Status = status;
	}

	public String getStudentCardNo()
	{
		return StudentCardNo;
	}

	public void setStudentCardNo(String studentCardNo)
	{
		StudentCardNo = studentCardNo;
	}

	public String getStudentClassId()
	{
		return StudentClassId;
	}

	public void setStudentClassId(String studentClassId)
	{
		StudentClassId = studentClassId;
	}

	public String getStudentId()
	{
		return StudentId;
	}

	public void setStudentId(String studentId)
	{
		StudentId = studentId;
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

	public String getStudentSex()
	{
		return StudentSex;
	}

	public void setStudentSex(String studentSex)
	{
		StudentSex = studentSex;
	}

	public String getStudentTypeId()
	{
		return StudentTypeId;
	}

	public void setStudentTypeId(String studentTypeId)
	{
		StudentTypeId = studentTypeId;
	}

	@Override
	public String toString()
	{
		// Every field, FromAppUserMobile and StudentCardNo included, is joined in declaration
		// order, and null fields print as the text null.
		return "UnionPayBill [AddTime=" + AddTime + ", BillId=" + BillId + ", CardTypeName=" + CardTypeName
				+ ", ChongZhiPrice=" + ChongZhiPrice + ", ChongZhiTime=" + ChongZhiTime + ", ClassName=" + ClassName
				+ ", DealTime=" + DealTime + ", FromAppUserId=" + FromAppUserId + ", FromAppUserMobile="
				+ FromAppUserMobile + ", IntoStudentYear=" + IntoStudentYear + ", LevelName=" + LevelName
				+ ", SchoolCode=" + SchoolCode + ", SchoolName=" + SchoolName + ", Status=" + Status
				+ ", StudentCardNo=" + StudentCardNo + ", StudentClassId=" + StudentClassId + ", StudentId="
				+ StudentId + ", StudentName=" + StudentName + ", StudentNo=" + StudentNo + ", StudentSex="
				+ StudentSex + ", StudentTypeId=" + StudentTypeId + "]";
	}

}
