/*
 * Turns an exchange-item detail response into an ApplyDetailBean. Every field is read from the top
 * level of the response; nothing is nested.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.ApplyBean;
import com.tormetra.bean.ApplyDetailBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * <br>类描述:兑换项目总的解析类
 */
public class ApplyDetailParser implements IParser {
	// 兑换项目总的JavaBean
	private ApplyDetailBean applyDetailBean;
	/**
	 * These nodes and applyList are not touched by parse.
	 */
	private CXJsonNode jsonData, dataNode;

	public ArrayList<ApplyBean> applyList;

	/**
	 * A new bean is made on each call and all of its values come from the top-level object.
	 */
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		applyDetailBean = new ApplyDetailBean();
		// The result-code is read as an int here, whereas several other parsers read it as a
		// string.
		applyDetailBean.resultcode = cxJsonNode.GetInt("result-code");
		applyDetailBean.id = cxJsonNode.GetString("id");
		applyDetailBean.name = cxJsonNode.GetString("name");
		applyDetailBean.start_time = cxJsonNode.GetString("start_time");
		applyDetailBean.end_time = cxJsonNode.GetString("end_time");
		applyDetailBean.totalCount = cxJsonNode.GetString("totalCount");
		applyDetailBean.exchangeCount = cxJsonNode.GetString("exchangeCount");
		applyDetailBean.cover = cxJsonNode.GetString("cover");
		applyDetailBean.title = cxJsonNode.GetString("title");
		applyDetailBean.price = cxJsonNode.GetString("price");
		applyDetailBean.exchange_status = cxJsonNode
				.GetString("exchange_status");
		applyDetailBean.description = cxJsonNode.GetString("description");
		// Start and end times, counts and price all stay as strings, just as the response gives
		// them.
		return applyDetailBean;
	}

}
