/*
 * Requests the first page, at most ten records, from the GET_STU_JIUCAN endpoint for one student
 * and year-month, using credentials passed in by the caller rather than read from preferences. The
 * reply is only logged; it is not parsed or stored, and no listener is told.
 */
package com.hs.novasoft.model;

import android.content.Context;
import android.util.Log;

import com.external.androidquery.callback.AjaxCallback;
import com.external.androidquery.callback.AjaxStatus;
import com.hs.novasoft.Constant.InterFaceUtils;

import java.util.HashMap;
import java.util.Map;

public class StuDinnerMode extends BaseModel{
	
	protected static final String TAG = StuDinnerMode.class.getSimpleName();

	public StuDinnerMode(Context context) {
		super(context);
	}
	
	/**
	 * 
	 * @param studengNo  未使用
	 * @param YearMonth  年月
	 * @param StudentNo  学生学号
	 * @param UserId     用户ID
	 * @param UserMobile 用户手机
	 * @param UserPassWord 用户密码
	 */
	public void getStudentDinnerInfo(String studengNo, String YearMonth,String StudentNo, String UserId, String UserMobile, String UserPassWord){
		String url = InterFaceUtils.POST + InterFaceUtils.GET_STU_JIUCAN;
				
		Map<String, String> params = new HashMap<String, String>();
		params.put("PageIndex", "1");
		params.put("PageSize", "10");
		// The studengNo argument is never sent; StudentNo is the value the server receives.
		params.put("YearMonth", YearMonth);
		params.put("StudentNo", StudentNo);
		params.put("UserId", UserId);
		params.put("UserMobile", UserMobile);
		params.put("UserPassWord", UserPassWord);
		
		mAQuery.ajax(url, params, String.class, new AjaxCallback<String>(){
			@Override
			public void callback(String url, String msg,
					AjaxStatus status) {
				super.callback(url, msg, status);
				// No OnMessageResponse call follows, so callers get no notification of the result.
				Log.e(TAG,""+msg);
			}
		});
	}
	
}
