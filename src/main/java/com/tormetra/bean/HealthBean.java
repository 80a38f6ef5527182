/*
 * Data holder for a health channel page: channel title and id, four int counters and a list of
 * Health items.
 */
package com.tormetra.bean;

import java.util.ArrayList;

/**
 * 个人健康首页
 *
 */
public class HealthBean {
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	public String channel_title;//频道名称
	public String channel_id;
	public ArrayList<Health> healthList; 
	/**
	 * Inner class, so each Health needs an enclosing HealthBean instance.
	 */
	public class Health{
		public String feed_id;
		public String title;
		public String time;
		public String cover;
		public String content;
	}
}
