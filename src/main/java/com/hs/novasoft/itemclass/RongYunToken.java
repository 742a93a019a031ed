/*
 * Stores the code, userId and token from a RongYunToken JSON reply as an ActiveAndroid row in
 * table "RongYunToken", and can also be passed through a Parcel. Text is turned into a JSONObject
 * by praseString and then handed to praseJson, which copies values only when code is "200". The
 * Parcel order is code, userId, token, which differs from the column order, so the writer and the
 * reader must be changed together.
 */
package com.hs.novasoft.itemclass;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "RongYunToken")
public class RongYunToken extends Model
	implements Parcelable
{
	/**
	 * Log tag for parse failures in praseJson.
	 */
	private static final String TAG = "RongYunToken";
	@Column(name = "code")
	private String code;
	
	@Column(name = "token")
	private String token;
	
	@Column(name = "userId")
	private String userId;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public String toString() {
		return "RongYunToken [code=" + code + ", userId=" + userId + ", token="
				+ token + "]";
	}
	
	/**
	 * A null or empty string yields null instead of an empty token, and malformed text makes the
	 * JSONObject constructor throw JSONException to the caller.
	 */
	public static RongYunToken praseString(String string) throws JSONException{
		if(TextUtils.isEmpty(string))return null;
		else {
			JSONObject json = new JSONObject(string);
			return praseJson(json);
		}
	}
	/**
	 * Never returns null: a null or empty object gives a token with all three fields null. Any
	 * code other than "200", for example "401", also leaves every field null, including code. If
	 * code is "200" but "userId" is missing, code is set, userId and token stay null, and the
	 * exception is only logged.
	 */
	public static RongYunToken praseJson(JSONObject json)
	{
		RongYunToken rongYunToken = new RongYunToken();
		if(json!=null && json.length()>0){
			try{
				String code = json.getString("code");
				// fields are only filled for a successful response
				if("200".equals(code)){
					rongYunToken.setCode(code);
					rongYunToken.setUserId(json.getString("userId"));
					rongYunToken.setToken(json.getString("token"));
				}
			} catch(JSONException e){
				Log.e(TAG, "json prase fail");
			}
		}
	
		return rongYunToken;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes code, userId, token; createFromParcel must read in this order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(code);
		dest.writeString(userId);
		dest.writeString(token);
	}
	
	public static final Creator<RongYunToken> CREATOR = new Creator<RongYunToken>(){

		@Override
		public RongYunToken[] newArray(int size)
		{
			return new RongYunToken[size];
		}

		@Override
		public RongYunToken createFromParcel(Parcel source)
		{
			RongYunToken rt = new RongYunToken();
			rt.setCode(source.readString());
			rt.setUserId(source.readString());
			rt.setToken(source.readString());
			return rt;
		}
	};
}
