/*
 * Builds a HealthBean from one page of a feed response. Paging counters and channel fields are
 * copied from the top level, then each element of the "feed_list" array becomes a Health entry,
 * appended in array order. The node fields are scratch state reused across iterations and
 * overwritten on every call.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.HealthBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

public class HealthParser implements IParser {
	private HealthBean healthBean;
	private CXJsonNode dataNode;
	private CXJsonNode itemNode;
	
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		healthBean = new HealthBean();
		// The list is created before the loop, so a response whose array length is 0 still yields
		// an empty, non-null list.
		healthBean.healthList = new ArrayList<HealthBean.Health>();
		healthBean.rowCount = cxJsonNode.GetInt("rowCount");
		healthBean.rowsPerPage = cxJsonNode.GetInt("rowsPerPage");
		healthBean.pageIndex = cxJsonNode.GetInt("pageIndex");
		healthBean.pageCount = cxJsonNode.GetInt("pageCount");
		healthBean.channel_title = cxJsonNode.GetString("channel_title");
		healthBean.channel_id = cxJsonNode.GetString("channel_id");
		dataNode = cxJsonNode.getArray("feed_list");
		for(int i=0;i<dataNode.GetArrayLength();i++){
			itemNode = dataNode.GetSubNode(i);
			// Health is an inner class, so each entry is created through the enclosing bean
			// instance.
			HealthBean.Health health = healthBean.new Health();
			health.content = itemNode.GetString("content");
			health.cover = itemNode.GetString("cover");
			health.feed_id = itemNode.GetString("feed_id");
			health.time = itemNode.GetString("time");
			health.title = itemNode.GetString("title");
			healthBean.healthList.add(health);
		}
		return healthBean;
	}

}
