/*
 * Data holder pairing a command id with a url path, parser class and object names, and a
 * statistics string.
 */
package com.tormetra.bean;

/**
 * 逻辑层创建的对象，控制访问哪些网络行为
 * 
 */
public class UrlBean {

	public String commandId;
	public String urlPath;
	public String parserClass;
	public String parserObject;
	public String statistics;
	

	/**
	 * Joins each field as name = value separated by " | "; a null field appears as the text null.
	 */
	@Override
	public String toString() {
		StringBuilder sb =new StringBuilder();
		sb.append("commandId = ").append(commandId).append(" | ");
		sb.append("urlPath = ").append(urlPath).append(" | ");
		sb.append("parserClass = ").append(parserClass).append(" | ");
		sb.append("parserObject = ").append(parserObject).append(" | ");
		sb.append("statistics = ").append(statistics);
		return sb.toString();
	}
}
