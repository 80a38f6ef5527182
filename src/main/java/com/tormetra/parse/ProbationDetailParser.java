/*
 * Reads the single "feed_info" object of a detail response and copies its title, content and cover
 * into a new ProbationDetailBean. Nothing else at the top level is used.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ProbationDetailBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

public class ProbationDetailParser implements IParser {
	private ProbationDetailBean probationDetailBean;
	private CXJsonNode dataNode;
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// All three fields come from this sub-node, not from cxJsonNode itself, so the response
		// must nest them under "feed_info".
		dataNode  =  cxJsonNode.GetSubNode("feed_info");
		probationDetailBean = new ProbationDetailBean();
		probationDetailBean.title = dataNode.GetString("title");
		probationDetailBean.content = dataNode.GetString("content");
		probationDetailBean.cover = dataNode.GetString("cover");
		
		return probationDetailBean;
	}

}
