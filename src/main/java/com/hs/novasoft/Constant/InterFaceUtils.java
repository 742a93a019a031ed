/*
 * Holds the server addresses and request parameters that the app's network and image code is built
 * from. POST is a base URL ending in "?", and each String constant starting with "action=" is a
 * query fragment, so joining the two, as in POST + LOGIN, gives a request URL whose query names
 * one server action. PHOTO is a host prefix with no trailing slash; the adapters in this document
 * append an avatar path taken from each list entry to it to form an image URL. Every member is
 * static final, so nothing here holds state that can change at run time.
 */
package com.hs.novasoft.Constant;

/**
 * Role codes come in two forms: SCHOOL_LEADER and SCHOOL_TEACHER are the strings "1" and "2",
 * while PARENTS and TEACHER are the ints 1 and 2, so code comparing roles must use the form that
 * matches the value it holds. GETLEVEL_CLASS_ALLSTUDENG_TEACHERLEADER and
 * GETLEVEL_CLASS_ALLSTUDENG_TEACHER_PUTONG hold the same fragment, so both teacher versions send
 * the same action. The action names are sent exactly as written, so renaming a constant leaves
 * requests unchanged, but editing its value changes what the server receives.
 */
public class InterFaceUtils
{
	/**
	 * 正式服务器图片访问地址
	 */
	    public static final String PHOTO = "http://203.0.113.10:8800";
	/**
	 * 登录接口
	 */
	public static final String LOGIN = "action=L_Login";
	/**
	 * 注册接口
	 */
	public static final String REGISTER = "action=L_Register";
	/**
	 * 手机短信接口
	 */
	public static final String SENDMOBLEMSG = "action=L_SendMoblieMsg";
	/**
	 * 忘记密码
	 */
	public static final String FORGET_PASSWORD = "action=L_ForgetPassWord";
	/**
	 * 忘记密码-发送手机短信
	 */
	public static final String FORGET_PASSWORD_SENDMOBILEMSG = "action=L_ForgetPassWord_SendMoblieMsg";
	/**
	 * 更新用户头像
	 */
	public static final String UPDATE_PHOTO = "action=L_EditUserTouXiang";
	/**
	 * 修改密码
	 */
	public static final String EDIT_USER_PASSWORD = "action=L_EditUserPassWord";
	/**
	 * 我的学生，我的孩子列表
	 */
	public static final String GET_MYSTUDENT_LIST = "action=MyStudent_GetList";
	
	/**
	 * 获取学生信息，孩子信息
	 */
	public static final String GET_MYSTUDENT_ONE="action=MyStudent_GetOne";
	/**
	 * 学生消费记录列表
	 */
	public static final String GET_STU_XIAOFEI="action=StudentXiaoFeiLog_GetList";
	/**
	 * 学生考勤记录列表
	 */
	public static final String GET_STU_KAOQIN="action=StudentKaoQinLog_GetList";
	/**
	 * 学生获取借书列表接口
	 */
	public static final String GET_STU_LIBRARY="action=StudentBookLog_GetList";
	/**
	 * 学生获取就餐记录
	 */
	public static final String GET_STU_JIUCAN="action=StudentJiuCanLog_GetList";
	/**
	 * 饭堂充值，创建订单
	 */
	public static final String FANGTANG="action=FanTangChongZhi_CreateBill";
	/**
	 * 饭堂充值，获取订单列表
	 */
	public static final String RECHARGES_RECONDS="action=FanTangChongZhi_GetList";
	/**
	 * 饭堂充值，支付订单
	 */
	public static final String PAY_BILL="action=FanTangChongZhi_PayBill";
	/**
	 * 添加APP意见
	 */
	public static final String ADDOPINION="action=AppOpinion_Add";
	/**
	 * 分页获取APP意见列表
	 */
	public static final String GET_OPINION_LIST="action=AppOpinion_GetList";
	/**
	 * 获取版本更新信息
	 */
	public static final String ANDROID_VERSION="action=AndroidVersion";
	/**
	 * 获取融云好友列表
	 */
	public static final String GET_RONGYUNFRIENT_LIST="action=RongYunFriend_GetList";
	/**
	 * 获取年级班级----教师领导版
	 */
	public static final String GETlEVEL_GRADE_TEACHERLEADER="action=GetLevel_TeacherLingDao";
	/**
	 * 获取班级----教师领导版
	 */
	public static final String GETLEVEL_CLASS_TEACHERLEADER="action=GetLevelClass_TeacherLingDao";
	/**
	 * 获取班级所有学生----教师领导版
	 */
	public static final String GETLEVEL_CLASS_ALLSTUDENG_TEACHERLEADER="action=GetLevelClassStudent_Teacher";
	/**
	 * 获取班级----教师普通版
	 */
	public static final String GETLEVEL_CLASS_TEACHER_PUTONG="action=GetLevelClass_TeacherPuTong";
	/**
	 * 获取班级所有学生----教师普通版
	 */
	public static final String GETLEVEL_CLASS_ALLSTUDENG_TEACHER_PUTONG="action=GetLevelClassStudent_Teacher";
	
	/**
	 * 获取我的通知----家长版
	 */
	public static final String GETMYTONGZHI="action=GetMyTongZhi";
	/**
	 * 获取我的未读通知----家长版
	 */
	public static final String GETMYTONGZHI_NOREADNUM="action=GetMyTongZhi_NoReadNum";
	/**
	 * 教师获取短信通知发送历史----教师版
	 */
	public static final String GETTEACHERTONGZHI="action=TeacherSendTongZhiLog";
	
	/**
	 * 教师领导版--给群组发短信通知
	 */
	public static final String TEACHER_SENDMSG="action=TeacherSendMsg";
	/**
	 * 养成通--园区列表
	 */
	public static final String YANGCHENGTONG_AREA ="action=YangChengTong_Area";
	/**
	 * 养成通-----余额
	 */
	public static final String YANGCHENGTONG_YUE = "action=YangChengTong_YuE";
	/**
	 * 家长版,学生请假历史记录
	 */
	public static final String PARENTS_HISTORY_LEAVE = "action=QingJia_GetList_FromJiaZhang";
	/**
	 * 家长版-----学生请假申请
	 */
	public static final String PARENTS_STU_ASK_LEAVE = "action=ShenQingQingJia";
	/**
	 * 教师版-----获取老师的请假历史记录
	 */
	public static final String TEACHERS_HISTORY_LEAVE = "action=QingJia_GetList_FromTeacher";
	/**
	 * 教师版-----审核请假条
	 */
	public static final String TEACHERS_AUDITED_BY_NOT_LEAVE = "action=ShenHeQingJia";
	/**
	 * 家长版,删除未审核的请假
	 */
	public static final String PARENTS_DELETE_LEAVE = "action=DeleteShenQingQingJia";
	/**
	 * 返回教师待审核的请假记录数
	 */
	public static final String TEACHER_UN_ADUITED_LEAVE_NEM = "action=GetTeacherNotShenHeQingJiaNum";
	/**
	 * 老师请假条
	 */
	public static final String TEACHERS_STU_ASK_LEAVE = "action=TeacherSetQingJia";
	
	/**
	 * 教育局接口
	 */
	public static final String SCHOOL_LEADER = "1";
	/**
	 * 教师接口
	 */
	public static final String SCHOOL_TEACHER = "2";
	
	/**
	 * 家长接口
	 */
	public static final int PARENTS = 1;
	/**
	 * 教师接口
	 */
	public static final int TEACHER = 2;
	/**
	 * 接口链接地址
	 */
		public static final String POST = "http://203.0.113.10:8800/app" +
				"/apppost.aspx/App/AppPost.aspx?";
	
}
