/*
 * Data holder for a page of TopicItem entries with four int counters; TopicItem is inner, so each
 * needs an enclosing instance.
 */
package com.tormetra.bean;

import java.util.ArrayList;

/**
 * 专题列表bean
 *
 */
public class SpecialTopicBean {
	public int rowsPerPage;
	public int pageCount;
	public int pageIndex;
	public int rowCount;
	public ArrayList<TopicItem> topicList;

	public class TopicItem {
		public String title; // (专题节日名称)
		public String cover; // (列表中的图片)
		public String sid; // (节日id)
	}
}
