/*
 * Reads the result-code of an exchange request and returns it as an Integer.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * <br>类描述:申请兑换类
 */
public class ApplyPopuParser implements IParser {

	/**
	 * Starts at -1 but is replaced on every parse, so -1 is only seen before the first call.
	 */
	int resultcode=-1;
	
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		
		resultcode = cxJsonNode.GetInt("result-code");
		
	
		// The int is boxed to an Integer to fit the Object return type.
		return resultcode;
	}

}
