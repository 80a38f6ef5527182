/*
 * Holds one eagerly created ActiveBean whose unique string is loaded from the "activity"
 * preferences file when the class initializes.
 */
package com.tormetra.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tormetra.tools.LogPrinter;

public class ActiveBean {
	public String unique = "";

	// 自动读取本地已存数据的activeBean
	private ActiveBean() {
		Activity mActivity = UserEntityBean.getUsefulActivity();
		if(mActivity==null) return;
		SharedPreferences share = mActivity.getSharedPreferences(
				"activity", Context.MODE_PRIVATE);
		String e_unique = share.getString("unique", "");
		
		if(!e_unique.equals("")){
			unique = e_unique;
			LogPrinter.debugError("from file unique = "+ unique);
		}
	}

	private static ActiveBean activeBean = new ActiveBean();

	public static ActiveBean getInstance() {
		return activeBean;
	}
}
