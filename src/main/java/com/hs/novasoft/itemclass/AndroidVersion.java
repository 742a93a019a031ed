/*
 * Holds one version record as plain fields with getters and setters and does no parsing or
 * checking itself. VersionCode and VersionId are ints, so an instance whose setters were never
 * called reports 0 for them and null for every String field.
 */
package com.hs.novasoft.itemclass;

public class AndroidVersion {

	private String VersionAddTime;
	private int VersionCode;
	private String VersionContent;
	private int VersionId;
	private String VersionName;
	private String VersionPath;
	private String VersionType;
	public String getVersionAddTime() {
		return VersionAddTime;
	}
	public void setVersionAddTime(String versionAddTime) {
		VersionAddTime = versionAddTime;
	}
	public int getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(int versionCode) {
		VersionCode = versionCode;
	}
	public String getVersionContent() {
		return VersionContent;
	}
	public void setVersionContent(String versionContent) {
		VersionContent = versionContent;
	}
	public int getVersionId() {
		return VersionId;
	}
	public void setVersionId(int versionId) {
		VersionId = versionId;
	}
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String versionName) {
		VersionName = versionName;
	}
	public String getVersionPath() {
		return VersionPath;
	}
	public void setVersionPath(String versionPath) {
		VersionPath = versionPath;
	}
	public String getVersionType() {
		return VersionType;
	}
	public void setVersionType(String versionType) {
		VersionType = versionType;
	}
	/**
	 * Prints every field in declaration order, with null for any String that was never set, which
	 * makes a whole record readable in a single log line.
	 */
	@Override
	public String toString() {
		return "AndroidVersion [VersionAddTime=" + VersionAddTime
				+ ", VersionCode=" + VersionCode + ", VersionContent="
				+ VersionContent + ", VersionId=" + VersionId
				+ ", VersionName=" + VersionName + ", VersionPath="
				+ VersionPath + ", VersionType=" + VersionType + "]";
	}
	
	
	
}
