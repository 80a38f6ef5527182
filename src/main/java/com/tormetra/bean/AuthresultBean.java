/*
 * Data holder for an account binding result: a result code plus token, id and type strings.
 */
package com.tormetra.bean;

public class AuthresultBean {
	public String resultcode;
	
	/*1000:创建用户成功
2000:该账号已绑定其他用户
3000:未获取nickname,连接时间：timestamp
4000:该账号已绑定该用户*/
	public String	weibo_token;
	public String	oauth_id;
	public String	type;
	 
}
