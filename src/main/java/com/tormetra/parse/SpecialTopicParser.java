/*
 * Produces a SpecialTopicBean for a paged topic listing. rowCount, rowsPerPage, pageIndex and
 * pageCount are copied as ints, then every "subject_list" element becomes a TopicItem with its
 * title, sid and cover. The node fields are overwritten on each iteration and each call.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.SpecialTopicBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class SpecialTopicParser implements IParser {
	private SpecialTopicBean specialTopicBean;
	private CXJsonNode dataNode;
	private CXJsonNode itemNode;
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		specialTopicBean = new SpecialTopicBean();
		specialTopicBean.rowCount  = cxJsonNode.GetInt("rowCount");
		specialTopicBean.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		specialTopicBean.pageIndex = cxJsonNode.GetInt("pageIndex");
		specialTopicBean.pageCount = cxJsonNode.GetInt("pageCount");
		// Set up before the loop, so a subject_list of length 0 leaves an empty list; with 2
		// elements, topicList ends as item 0 followed by item 1.
		specialTopicBean.topicList = new ArrayList<SpecialTopicBean.TopicItem>();
		dataNode = cxJsonNode.getArray("subject_list");
		for(int i=0;i<dataNode.GetArrayLength();i++){
			itemNode = dataNode.GetSubNode(i);
			SpecialTopicBean.TopicItem topicItem = specialTopicBean.new TopicItem();
			topicItem.title = itemNode.GetString("title");
			// sid is copied verbatim as a string and is the only identifier kept for each topic.
			topicItem.sid = itemNode.GetString("sid");
			topicItem.cover = itemNode.GetString("cover");
			specialTopicBean.topicList.add(topicItem);
		}

		return specialTopicBean;
	}

}
