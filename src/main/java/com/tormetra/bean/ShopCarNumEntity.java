/*
 * A single eagerly created holder for a count string kept under "num" in the "shopcarnum"
 * preferences file.
 */
package com.tormetra.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ShopCarNumEntity {
	/**
	 * Last value read by getNum; null until a read has happened.
	 */
	private String num;

	/**
	 * Rereads preferences on every call when an activity is available, defaulting to "0";
	 * otherwise returns the last cached value, null if none was ever read.
	 */
	public String getNum() {
		Activity mActivity = UserEntityBean.getUsefulActivity();
		if (mActivity != null) {
			SharedPreferences share = mActivity.getSharedPreferences(
					"shopcarnum", Context.MODE_PRIVATE);
			num = share.getString("num", "0");
		}
		return num;
	}

	/**
	 * Writes without touching the cached field, so after setNum("3") the next getNum that finds an
	 * activity returns "3"; returns false when no activity exists.
	 */
	public boolean setNum(String num) {
		boolean result = false;
		Activity mActivity = UserEntityBean.getUsefulActivity();
		if (mActivity != null) {
			SharedPreferences share = mActivity.getSharedPreferences(
					"shopcarnum", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = share.edit();
			editor.putString("num", num);
			editor.commit();
			result = true;
		}
		return result;
	}


	private static ShopCarNumEntity shopCarNum = new ShopCarNumEntity();

	public static ShopCarNumEntity getInstance() {
		return shopCarNum;
	}

	private ShopCarNumEntity() {

	}
}
