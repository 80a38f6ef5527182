/*
 * Data holder describing a page by id, page name, model name and a table of module id pairs, with
 * a multi-line toString.
 */
package com.tormetra.bean;

public class BasePageBean {
	public String id = "";
	public String pageName = "";
	public String modelName = "";
	public String[][] modulesId;

	/**
	 * Needs modulesId non-null and at least two entries per row; a row {"a","b"} prints as a:b on
	 * its own line, and any extra entries are ignored.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("BasePageBean: ");
		sb.append("id=").append(id).append(" ");
		sb.append("modelname=").append(modelName).append(" ");
		sb.append("pagename=").append(pageName).append(" ");
		sb.append("modulesId =").append("\n");
		for(String[] ms : modulesId){
			sb.append(ms[0]).append(":").append(ms[1]).append("\n");
		}
		return sb.toString();

	}
}
