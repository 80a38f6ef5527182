/*
 * Data holder for a special topic detail: cover, title, name and a list of article Items.
 */
package com.tormetra.bean;

import java.util.ArrayList;

public class SpecailSecondBean {

	public String cover; // (专题图片)
	public String title; // (标题)
	public String name; // (简介)
	public ArrayList<Item> specailSecondList;

	/**
	 * Inner class, so each Item needs an enclosing SpecailSecondBean.
	 */
	public class Item {
		public String feed_id; // (文章ID)
		public String title; // (文章标题)
		public String time; // (文章时间)
		public String cover;
		public String content; // (摘要)
	}
}
