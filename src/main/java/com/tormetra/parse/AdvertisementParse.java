/*
 * Turns an advertisement response into an Advertisement. It copies the header strings from the top
 * level, then reads type and url from the nested data object.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.Advertisement;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * <br>类描述:广告总的解析类
 */
public class AdvertisementParse implements IParser {
	//广告总的JavaBean
	private Advertisement advertisement;

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// A fresh bean is made on each call, so nothing carries over from an earlier parse.
		advertisement= new Advertisement();
		//将数据赋值到JavaBean中
		advertisement.resultcode = cxJsonNode.GetString("result-code");
		advertisement.APIVersion = cxJsonNode.GetString("APIVersion");
		advertisement.TimeStamp = cxJsonNode.GetString("TimeStamp");
		// type and url sit inside the data object, not at the top level, so they are read through
		// this sub-node.
		CXJsonNode dataNode=cxJsonNode.GetSubNode("data");
		advertisement.type=dataNode.GetInt("type");
		advertisement.url=dataNode.GetString("url");
		return advertisement;
	}

}
