/*
 * Stores one account entry (useId, name, portraitUri) as an ActiveAndroid row in table UseInfo and
 * passes it between components as a Parcelable. Fields are public and set directly, and the parcel
 * order in writeToParcel must match createFromParcel.
 */
package com.hs.novasoft.itemclass;

import android.os.Parcel;
import android.os.Parcelable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * ClassName:UseInfo <br/>
 * Function: 好友账号
 */
@Table(name = "UseInfo")
public class UseInfo extends Model implements Parcelable {
	/**
	 * Mapped to column mId and unique with REPLACE, so saving another UseInfo with the same id
	 * overwrites that row. As a long it defaults to 0, so entries saved without setting it all
	 * share 0 and replace one another.
	 */
	@Column(name = "mId", onUniqueConflict = Column.ConflictAction.REPLACE,unique = true)
	public long id;
	@Column(name = "UseId")
	public String useId;// . 用户Id

	@Column(name = "Name")
	public String name;// 用户名称

	@Column(name = "PortraitUri")
	public String portraitUri;

	@Override
	public String toString() {
		return "UseInfo [id=" + id + ", useId=" + useId + ", name=" + name
				+ ", portraitUri=" + portraitUri + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order id, useId, name, portraitUri is read back in the same sequence by
		// createFromParcel.
		dest.writeLong(id);
		dest.writeString(useId);
		dest.writeString(name);
		dest.writeString(portraitUri);
	}

	public static final Parcelable.Creator<UseInfo> CREATOR = new Creator<UseInfo>() {

		@Override
		public UseInfo[] newArray(int size) {
			return new UseInfo[size];
		}

		@Override
		public UseInfo createFromParcel(Parcel source) {
			UseInfo useInfo = new UseInfo();
			useInfo.id = source.readLong();
			useInfo.useId = source.readString();
			useInfo.name = source.readString();
			useInfo.portraitUri = source.readString();
			return useInfo;
		}
	};

}
