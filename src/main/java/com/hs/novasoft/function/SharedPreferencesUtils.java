/*
 * Reads and writes the app's login-related values in one private SharedPreferences file named
 * "LoginState", which every method opens afresh from the Context it is given. Writers stage their
 * keys on an Editor and call commit(), which writes synchronously, so the values are stored by the
 * time the method returns. Readers return fixed defaults for keys that were never written. All
 * methods share the one file and the same key strings, so a value saved by one method is what its
 * matching getter reads back; renaming a key in only one place breaks that pairing.
 */
package com.hs.novasoft.function;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferencesUtils {

	/**
	 * Writes all four login fields in one commit, so a later read never mixes the phone from one
	 * save with the role from another; the password is stored whatever isRemmPasd is.
	 */
	public static void saveLoginInfo(Context context, String phoneNo,
			String password,boolean isRemmPasd,int roleId) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("phone", phoneNo);
		edit.putString("password", password);
		edit.putBoolean("isRemmPasd", isRemmPasd);
		edit.putInt("roleId", roleId);
		edit.commit();
	}
	
	/**
	 * Overwrites only the password key and leaves the phone, flag and role from saveLoginInfo as
	 * they were.
	 */
	public static void savePassword(Context context, String password) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("password", password);
		edit.commit();
	}

	/**
	 * Returns an empty string, not null, when no phone has been saved.
	 */
	public static String getMobliePhoneNum(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		String phone = sp.getString("phone", "");
		return phone;
	}
	
	public static String getPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		String password = sp.getString("password", "");
		return password;
	} 
	

	public static boolean isRemmPasd(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		boolean isRemmPasd = sp.getBoolean("isRemmPasd", false);
		return isRemmPasd;
	}
	
	/**
	 * -1 is returned when no role was ever saved.
	 */
	public static int getRoleId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		int roleId = sp.getInt("roleId", -1);
		return roleId;
	}
	
	/**
	 * Both values go in one commit under keys separate from the login fields, so saveLoginInfo
	 * neither reads nor clears them.
	 */
	public static void saveUserIdAndToken(Context context, String userId,
			String token) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("UserId", userId);
		edit.putString("RongYunToken", token);
		edit.commit();
	}

	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		String userId = sp.getString("UserId", "");
		return userId;
	}

	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState",
				context.MODE_PRIVATE);
		String token = sp.getString("RongYunToken", "");
		return token;
	}
	
	/**
	 * Defaults to true, so a fresh install reads as the first run until saveFistState(context,
	 * false) is committed.
	 */
	public static boolean getFirstState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		boolean isFirst = sp.getBoolean("isfirst", true);
		return isFirst;
	}
	
	public static void saveFistState(Context context,boolean isFist) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("isfirst", isFist);
		edit.commit();
	}
	
	public static void saveIsLogined(Context context,boolean isLogined) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putBoolean("isLogined", isLogined);
		edit.commit();
	}
	
	/**
	 * Stays false until saveIsLogined(context, true) has been committed.
	 */
	public static boolean isLogined(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		boolean isLogined = sp.getBoolean("isLogined", false);
		return isLogined;
	}
	
	
	/**
	 * 存储教师职位和职位ID
	 * @param context
	 * @param position
	 * @param positionId
	 */
	public static void saveTeacherPositionAndId(Context context,String position,String positionId) {
		// Both position values are committed together; the two getters below return empty strings
		// until this has run.
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("TeacherPosition",position);
		edit.putString("TeacherPositionId", positionId);
		edit.commit();
	}
	
	/**
	 * 获取教师职位
	 * @param context
	 * @return
	 */
	public static String getTeacherPosition(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		return sp.getString("TeacherPosition", "");
	}
	
	/**
	 * 获取教师职位ID
	 * @param context
	 * @return
	 */
	public static String getTeacherPositionId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("LoginState", context.MODE_PRIVATE);
		return sp.getString("TeacherPositionId", "");
	}
}
