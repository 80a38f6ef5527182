/*
 * Reads the result-code of an upload response as an int and returns it.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

/**
 * 解析上传结果，返回result-code
 */
public class ApplyUPloadParser implements IParser {

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		
		// A local variable, so the parser keeps no state between calls.
		int resultcode = cxJsonNode.GetInt("result-code");
		
		// Boxed to Integer to match the Object return type.
		return resultcode;
	}

}
