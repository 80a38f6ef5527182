/*
 * Turns an article-detail response into an ArticleDetailBean, reading every value from the nested
 * feed_info object.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ArticleDetailBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * <br>
 * 类描述:文章详情详情的JSON数据解析
 */
public class ArticleDetailParser implements IParser {

	// 文章详情
	private ArticleDetailBean articleDetailBean;
	// 文章详情中需要用到的节点
	private CXJsonNode dataNode;

	/**
	 * All fields come from feed_info; nothing is read from the top level.
	 */
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// feed_info节点下的信息
		dataNode = cxJsonNode.GetSubNode("feed_info");
		// A new bean is made per call; the field keeps the latest one.
		articleDetailBean = new ArticleDetailBean();
		articleDetailBean.time = dataNode.GetString("time");
		articleDetailBean.title = dataNode.GetString("title");
		articleDetailBean.content = dataNode.GetString("content");
		articleDetailBean.cover = dataNode.GetString("cover");
		// The favourite field and the favorite field set two lines below are both read from the
		// favorite key, so they always hold the same value.
		articleDetailBean.favourite = dataNode.GetString("favorite");
		articleDetailBean.feed_type = dataNode.GetString("feed_type");
		articleDetailBean.favorite = dataNode.GetString("favorite");
		// Besides the feed_type code, the type's display name is stored separately in
		// feed_typename.
		articleDetailBean.feed_typename = dataNode.GetString("feed_typename");

		return articleDetailBean;
	}
}
