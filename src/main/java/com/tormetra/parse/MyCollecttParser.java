/*
 * Converts a paged list of saved feed items into a MyCollecttBean. The four paging integers come
 * from the top level, and each "feed_list" element is copied into a FeedListBean, including its
 * add_time and tags, in array order. All state lives in locals, so one instance keeps nothing
 * between calls.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.MyCollecttBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class MyCollecttParser implements IParser {
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		MyCollecttBean myCollecttBean = new MyCollecttBean();
		myCollecttBean.rowCount = cxJsonNode.GetInt("rowCount");
		myCollecttBean.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		myCollecttBean.pageIndex = cxJsonNode.GetInt("pageIndex");
		myCollecttBean.pageCount = cxJsonNode.GetInt("pageCount");
	
		// Allocated before the loop, so an array of length 0 gives an empty list rather than null;
		// three array elements give three entries at indexes 0 to 2.
		myCollecttBean.feedListBean = new ArrayList<MyCollecttBean.FeedListBean>();
		CXJsonNode feed_lists = cxJsonNode.getArray("feed_list");
		for (int i = 0; i < feed_lists.GetArrayLength(); i++) {
			// FeedListBean is created without an enclosing instance, so it is a static nested
			// class, unlike the inner classes created through a bean in HealthParser.
			MyCollecttBean.FeedListBean feedListBean = new MyCollecttBean.FeedListBean();
			CXJsonNode feedList = feed_lists.GetSubNode(i);
			feedListBean.add_time = feedList.GetString("add_time");
			feedListBean.feed_id = feedList.GetString("feed_id");
			feedListBean.title = feedList.GetString("title");
			feedListBean.time = feedList.GetString("time");
			feedListBean.content = feedList.GetString("content");
			feedListBean.tags = feedList.GetString("tags");
			feedListBean.cover = feedList.GetString("cover");
			myCollecttBean.feedListBean.add(feedListBean);
		}
		return myCollecttBean;
	}

}
