/*
 * Holds one opinion record as seven string fields, built either from a server JSON object through
 * praseJson or from a Parcel through CREATOR. praseJson reads the keys one by one, while
 * writeToParcel and createFromParcel move the same seven fields through a Parcel. Parcel values
 * are read back by position, so the write order in writeToParcel and the read order in
 * createFromParcel must stay identical.
 */
package com.hs.novasoft.itemclass;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Opinion implements Parcelable {

	private String DealResult;
	private String DealStatus;
	private String FromUserId;
	private String OpinionAddTime;
	private String OpinionContent;
	private String OpinionId;
	private String OpinionTitle;
	
	/**
	 * Used by praseJson and createFromParcel; every field starts null until a setter runs.
	 */
	public Opinion(){
		
	}
	public String getDealResult() {
		return DealResult;
	}

	public void setDealResult(String dealResult) {
		DealResult = dealResult;
	}

	public String getDealStatus() {
		return DealStatus;
	}

	public void setDealStatus(String dealStatus) {
		DealStatus = dealStatus;
	}

	public String getFromUserId() {
		return FromUserId;
	}

	public void setFromUserId(String fromUserId) {
		FromUserId = fromUserId;
	}

	public String getOpinionAddTime() {
		return OpinionAddTime;
	}

	public void setOpinionAddTime(String opinionAddTime) {
		OpinionAddTime = opinionAddTime;
	}

	public String getOpinionContent() {
		return OpinionContent;
	}

	public void setOpinionContent(String opinionContent) {
		OpinionContent = opinionContent;
	}

	public String getOpinionId() {
		return OpinionId;
	}

	public void setOpinionId(String opinionId) {
		OpinionId = opinionId;
	}

	public String getOpinionTitle() {
		return OpinionTitle;
	}

	public void setOpinionTitle(String opinionTitle) {
		OpinionTitle = opinionTitle;
	}
	
	@Override
	public String toString() {
		return "Opinion [DealResult=" + DealResult + ", DealStatus="
				+ DealStatus + ", FromUserId=" + FromUserId
				+ ", OpinionAddTime=" + OpinionAddTime + ", OpinionContent="
				+ OpinionContent + ", OpinionId=" + OpinionId
				+ ", OpinionTitle=" + OpinionTitle + "]";
	}

	/**
	 * json must not be null, because the first getString call would throw a NullPointerException
	 * that the catch does not handle. getString throws JSONException when a key is absent, and the
	 * catch then ends the filling early but still returns the object. For example, if "FromUserId"
	 * is missing, DealResult and DealStatus are set while FromUserId and every later field stay
	 * null.
	 */
	public static Opinion praseJson(JSONObject json){
		Opinion p = new Opinion();
		try {
			p.setDealResult(json.getString("DealResult"));
			p.setDealStatus(json.getString("DealStatus"));
			p.setFromUserId(json.getString("FromUserId"));
			p.setOpinionAddTime(json.getString("OpinionAddTime"));
			p.setOpinionContent(json.getString("OpinionContent"));
			p.setOpinionId(json.getString("OpinionId"));
			p.setOpinionTitle(json.getString("OpinionTitle"));	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return p;
	}
	/**
	 * Returns 0 because the object carries only strings and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes the fields in the order DealResult to OpinionTitle; createFromParcel reads them back
	 * in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(DealResult);
		dest.writeString(DealStatus);
		dest.writeString(FromUserId);
		dest.writeString(OpinionAddTime);
		dest.writeString(OpinionContent);
		dest.writeString(OpinionId);
		dest.writeString(OpinionTitle);
	}
	
	/**
	 * Android finds this public static field by name to rebuild Opinion objects and arrays from a
	 * Parcel.
	 */
	public static final Creator<Opinion> CREATOR = new Creator<Opinion>() {

		@Override
		public Opinion[] newArray(int size) {
			return new Opinion[size];
		}

		@Override
		public Opinion createFromParcel(Parcel source) {
			Opinion op = new Opinion();
			op.setDealResult(source.readString());
			op.setDealStatus(source.readString());
			op.setFromUserId(source.readString());
			op.setOpinionAddTime(source.readString());
			op.setOpinionContent(source.readString());
			op.setOpinionId(source.readString());
			op.setOpinionTitle(source.readString());
			return op;
		}
	};
	
}
