/*
 * Turns an update-check response into a CheackUpBean by copying six top-level string fields and
 * the user id. As a side effect, it passes that user id to a ShareUserId built from the supplied
 * Context, so parse needs a usable Context.
 */
package com.tormetra.parse;

import android.content.Context;

import com.tormetra.bean.CheackUpBean;
import com.tormetra.exception.MyException;
import com.tormetra.exception.ServerCustomException;
import com.tormetra.http.IParser;
import com.tormetra.tools.CXJsonNode;
import com.tormetra.tools.ShareUserId;

import org.json.JSONException;

public class CheackUpParser implements IParser{

	/**
	 * Replaced by a fresh bean on every parse call, so it only holds the latest result.
	 */
	private CheackUpBean cheackUpBean;
	@Override
	public Object parse(Context mContext, CXJsonNode cxJsonNode)
			throws JSONException, ServerCustomException, MyException {
		cheackUpBean = new CheackUpBean();
		cheackUpBean.appstoreURL = cxJsonNode.GetString("appstoreURL");
		cheackUpBean.mustUpdate  = cxJsonNode.GetString("mustUpdate");
		cheackUpBean.newVersion  = cxJsonNode.GetString("newVersion");
		cheackUpBean.updateMessage = cxJsonNode.GetString("updateMessage");
		cheackUpBean.updateURL = cxJsonNode.GetString("updateURL");
		cheackUpBean.updateVersion = cxJsonNode.GetString("updateVersion");
		// The same "user_id" key feeds both the bean here and the ShareUserId below, so the
		// returned bean and the id handed over agree.
		cheackUpBean.setUser_id(cxJsonNode.GetString("user_id"));
		String user_id = cxJsonNode.GetString("user_id");
		ShareUserId shareUserId = new ShareUserId(mContext);
		shareUserId.setShareUserId(user_id);		
		return cheackUpBean;
	}
  
}
