package com.tormetra.bean;

//免费申请页面
public class ApplyBean {
	/**
	 * All values, including counts, points and times, are kept as strings.
	 */
	public String price;//总积分
	public String exchangeCount;//单人兑换数量
	public String title;//标题
	public String cover;//图片
	public String totalCount;//总数量
	public String id;
	public String name;//商品名称
	public String start_time;//开始时间
	public String end_time;//结束时间
	public String remaining_days;//剩余天数
}
