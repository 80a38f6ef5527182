/*
 * Builds a SpecailSecondBean from a response whose top level carries a cover and title and whose
 * "feed_list" array holds the items. Each element becomes an Item appended in array order. The
 * node fields are scratch state overwritten on each iteration and each call.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.SpecailSecondBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class SpecailSecondParser implements IParser {
	private SpecailSecondBean specailSecondBean;
	private CXJsonNode dataNode;
	private CXJsonNode itemNode;
	private CXJsonNode listNode;
	
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		specailSecondBean = new SpecailSecondBean();
		// Created before anything is read, so even a feed_list of length 0 yields a non-null,
		// empty list.
		specailSecondBean.specailSecondList = new ArrayList<SpecailSecondBean.Item>();
		specailSecondBean.cover = cxJsonNode.GetString("cover");
		specailSecondBean.title = cxJsonNode.GetString("title");
		dataNode = cxJsonNode.getArray("feed_list");
		for(int i=0;i<dataNode.GetArrayLength();i++){
			itemNode = dataNode.GetSubNode(i);
			// Item is an inner class of the bean, hence the qualified creation through
			// specailSecondBean.
			SpecailSecondBean.Item item = specailSecondBean.new Item();
			item.content = itemNode.GetString("content");
			item.cover = itemNode.GetString("cover");
			item.feed_id = itemNode.GetString("feed_id");
			item.time = itemNode.GetString("time");
			item.title = itemNode.GetString("title");
			specailSecondBean.specailSecondList.add(item);
		}
		return specailSecondBean;
	}

}
