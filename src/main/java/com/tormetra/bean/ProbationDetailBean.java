package com.tormetra.bean;

/**
 * @see com.tormetra.bean.ApplyDetailBean 免费申请的bean
 *
 */
public class ProbationDetailBean{
	/**
	 * Display-only detail: image, title and content, with no ids or counts.
	 */
	public String cover;//商品详细页图片
	public String title;//标题
	public String content;//内容
}
