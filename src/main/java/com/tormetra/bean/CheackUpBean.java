/*
 * Holds the version check reply, with flags kept as strings where "1" means true.
 */
package com.tormetra.bean;

/**
 * 版本检测返回的信息
 */
public class CheackUpBean {

	public String appstoreURL;
	public String mustUpdate;// 1:强制更新
	public String newVersion;// 1:有新版本,0:已是最新版本
	public String updateMessage;
	public String updateURL;
	public String updateVersion;
	private String user_id;

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
