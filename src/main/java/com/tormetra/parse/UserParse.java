/*
 * Writes each user field of a response into the object returned by UserBean.getInstance(). It then
 * returns that instance rather than building a new bean.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.UserBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;

import org.json.JSONException;

public class UserParse implements IParser {

	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		// This key is spelled "result-code" with a hyphen, while the other keys use underscores or
		// camel case, so the server's spelling must match it exactly.
		UserBean.getInstance().setResult_code(cxJsonNode.GetString("result-code"));
		UserBean.getInstance().setAPIVersion(cxJsonNode.GetString("APIVersion"));
		UserBean.getInstance().setTimeStamp(cxJsonNode.GetString("TimeStamp"));	
		UserBean.getInstance().setUser_id(cxJsonNode.GetString("user_id"));
		UserBean.getInstance().setNick_name(cxJsonNode.GetString("nick_name"));
		UserBean.getInstance().setAvatar(cxJsonNode.GetString("avatar"));
		UserBean.getInstance().setIs_sweibo_check(cxJsonNode.GetString("is_sweibo_check"));
		UserBean.getInstance().setIs_qweibo_check(cxJsonNode.GetString("is_qweibo_check"));
		// No new object is built, so callers receive the same instance whose fields were just set
		// above.
		return UserBean.getInstance();
	}
}
