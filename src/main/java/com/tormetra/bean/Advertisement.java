/*
 * Plain data holder for an advertisement response: a url, an int type and header strings.
 */
package com.tormetra.bean;

public class Advertisement {
	public String	url;
	public int		type;
	public String	TimeStamp;
	public String resultcode ;
	public String	APIVersion;
}
