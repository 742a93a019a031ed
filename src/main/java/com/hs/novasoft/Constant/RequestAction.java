/*
 * Lists bare server action names without the "action=" prefix. Each value equals the text after
 * "action=" in the matching InterFaceUtils constant; for example, L_LOGIN is "L_Login" where
 * InterFaceUtils.LOGIN is "action=L_Login", so a renamed server action needs both files updated.
 */
package com.hs.novasoft.Constant;

public class RequestAction
{
	public static final String L_LOGIN="L_Login";
	
	public static final String L_FORGETPASSWORD="L_ForgetPassWord";
	
	public static final String L_FORGETPASSWORD_SENDMOBLIEMSG="L_ForgetPassWord_SendMoblieMsg";
	
	public static final String L_REGISTER="L_Register";
	
	public static final String L_SENDMOBLIEMSG="L_SendMoblieMsg";
	
	public static final String L_EDITUSERPASSWORD="L_EditUserPassWord";
	/**
	 * 获取学生信息，孩子信息
	 */
	public static final String MYSTUDENT_GETONE="MyStudent_GetOne";
	/**
	 *学生考勤记录
	 */
	public static final String STUDENTKAOQINLOG_GETLIST="StudentKaoQinLog_GetList";
	/**
	 * 我的学生，我的孩子列表
	 */
	public static final String MYSTUDENT_GETLIST="MyStudent_GetList";
	/**
	 * APP意见
	 */
	public static final String APPOPINION_ADD="AppOpinion_Add";
	/**
	 * 分页获取APP意见列表
	 */
	public static final String APPOPINION_GETLIST="AppOpinion_GetList";
}
