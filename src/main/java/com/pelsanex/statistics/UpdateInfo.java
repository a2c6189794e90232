/*
 * Plain holder for update details with getters and setters; strings default to empty and numbers
 * to zero, so an unset field reads as empty or 0 rather than null.
 */
package com.pelsanex.statistics;

public class UpdateInfo {
	private String AppVersion = "";
	private int ApkSize = 0;
	private String DLUrl = "";
	private int IfMust = 0;

	public String getAppVersion() {
		return AppVersion;
	}

	public void setAppVersion(String appVersion) {
		this.AppVersion = appVersion;
	}

	public int getApkSize() {
		return ApkSize;
	}

	public void setApkSize(int apkSize) {
		this.ApkSize = apkSize;
	}

	public String getDLUrl() {
		return DLUrl;
	}

	public void setDLUrl(String dLUrl) {
		this.DLUrl = dLUrl;
	}

	public int getIfMust() {
		return IfMust;
	}

	public void setIfMust(int ifMust) {
		this.IfMust = ifMust;
	}

}
