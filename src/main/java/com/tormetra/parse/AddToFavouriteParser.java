/*
 * Reads only the result-code of a favourite request and returns it as a String.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * <br>类描述:"收藏"的一级类
 */
public class AddToFavouriteParser implements IParser{

	/**
	 * Overwritten on every parse and also returned, so it holds the code of the last response
	 * parsed.
	 */
	String code;
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		code= cxJsonNode.GetString("result-code");
		return code;
	}

}
