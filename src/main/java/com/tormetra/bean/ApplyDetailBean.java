package com.tormetra.bean;

public class ApplyDetailBean  {
	public String price;//总积分
	public String exchangeCount;//每日可兑换数量
	public String title;//标题
	public String cover;//图片
	public String totalCount;//总数
	public String description;//详细公告
	/**
	 * Unlike most response beans here, resultcode is numeric, while counts and prices stay
	 * strings.
	 */
	public int resultcode;
	public String start_time;//开始时间
	public String end_time;//结束时间
	public String name;//商品名称
	public String id;
	/**
	 * 兑换状态
	 */
	public String exchange_status;
	
	
}
