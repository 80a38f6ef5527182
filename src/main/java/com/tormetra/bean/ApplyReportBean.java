package com.tormetra.bean;

/**
 * Single report list item; every field, including id, is a string.
 */
public class ApplyReportBean {
	public String user_name;//报告论坛用户名
	public String content;//报告主要内容
	public String title;//报告 标题
	public String id;//报告 ID
	public String image_url;//图片
	public String product_id;//链接到产品主页
}
