/*
 * Data holder for one article's detail; favourite and favorite are two separate fields.
 */
package com.tormetra.bean;

public class ArticleDetailBean {
	public String feed_id;
	public String feed_type;
	public String feed_typename;
	public String title;
	public String time;
	public String cover;
	public String favourite;
	public String favorite;
	public String content;
}
