/*
 * Plain data holder for a magazine listing: header strings, four int counters and a list of
 * subjectListBean entries.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class AMagazineBean{
	public String APIVersion;
	public String TimeStamp;
	public String resultcode;
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	public ArrayList<subjectListBean> subjectList ;
	/**
	 * Static nested, so entries can be created without an enclosing AMagazineBean.
	 */
	public static class subjectListBean{
		public String id;
		public String description;
		public String cover;
		public String download_path;
		public String name;
		public String issue;
	}
}
