/*
 * Keeps one lazily created QQBean holding a nickname and avatar url, loaded from the
 * Constant.USERINFO preferences. It is marked valid only when saved data exists. saveUser writes
 * the two strings back and marks this instance valid; outLogin wipes the preferences file and the
 * singleton's fields. Both need a live activity, found by getUsefulActivity scanning the
 * SingletonTopUtil list before the SingletonChildUtil list.
 */
package com.tormetra.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tormetra.tools.Constant;
import com.tormetra.tools.SingletonChildUtil;
import com.tormetra.tools.SingletonTopUtil;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * qq昵称和头像
 */
public class QQBean {
	private String nickname;//昵称
	private String figureurl;//头像
	private boolean 	isValidl=false;//是否保存(或者是登陆)
	private QQBean(){
		Activity mActivity = getUsefulActivity();
		if (mActivity != null) {
			SharedPreferences sharePre = mActivity.getSharedPreferences(Constant.USERINFO, Context.MODE_PRIVATE);
			boolean isSave = sharePre.getBoolean("issave", false);
			if(isSave){
				nickname=sharePre.getString("username", "");
				figureurl=sharePre.getString("figureurl","");
				// With issave true, both strings empty gives false, while either non-empty, e.g.
				// nickname "" and figureurl "x", gives true.
				if (nickname.equals("") && figureurl.equals("")) {
					isValidl = false;
				} else {
					isValidl = true;
				}
			}else{
				isValidl = false;
			}
			
		} else {
			isValidl = false;
		}
	}
	
	/**
	 * Holder idiom: the QQBean is built the first time UserInfoInstance runs, and class
	 * initialization makes that construction happen once.
	 */
	private static class SingletonUserInfo {
		private static QQBean qqBeanInstance = new QQBean();
	}
	
	public static QQBean UserInfoInstance() {
		return SingletonUserInfo.qqBeanInstance;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getFigureurl() {
		return figureurl;
	}

	public void setFigureurl(String figureurl) {
		this.figureurl = figureurl;
	}
	public boolean getisValidl() {
		return isValidl;
	}

	public void setValidl(boolean isValidl) {
		this.isValidl = isValidl;
	}

	/**
	 * Copies the argument's nickname and figureurl into preferences but sets isValidl on this
	 * instance; the issave flag the constructor checks is not written here. With no live activity
	 * it falls back to outLogin and returns false.
	 */
	public boolean saveUser(QQBean qqBean) {
		boolean result = true;
		Activity mActivity = getUsefulActivity();
		if (mActivity != null) {
			SharedPreferences sharePrfs = mActivity.getSharedPreferences(Constant.USERINFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePrfs.edit();
			editor.putString("username", qqBean.nickname);
			editor.putString("figureurl", qqBean.figureurl);
			editor.commit();
			isValidl = true;
		} else {
			outLogin();
			result = false;
		}
		return result;
	}

	/**
	 * editor.clear removes every key in the USERINFO file, issave included, then resets the
	 * singleton's fields rather than this instance's. Returns false and changes nothing when no
	 * activity is found.
	 */
	public boolean outLogin() {
		boolean result = false;
		Activity mActivity = getUsefulActivity();
		if (mActivity != null) {
			SharedPreferences sharePrfs = mActivity.getSharedPreferences(Constant.USERINFO, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharePrfs.edit();
			editor.clear();
			editor.commit();
			SingletonUserInfo.qqBeanInstance.clearUserInfo();
			result = true;
		}
		return result;
	}

	private void clearUserInfo() {
		nickname = "";
		figureurl = "";
		isValidl = false;
	}

	/**
	 * Returns the first activity whose soft reference is still set and which is not finishing,
	 * checking the top list before the child list; null means neither list has one.
	 */
	private static Activity getUsefulActivity() {
		SingletonTopUtil s = SingletonTopUtil.getInstance();
		List<SoftReference<Activity>> list = s.getActivityList();
		for (SoftReference<Activity> soft : list) {
			Activity temp = soft.get();
			if (temp != null && !temp.isFinishing()) {
				return temp;
			}
		}
		SingletonChildUtil csu = SingletonChildUtil.getInstance();
		list = csu.getActivityList();
		for (SoftReference<Activity> soft : list) {
			Activity temp = soft.get();
			if (temp != null && !temp.isFinishing()) {
				return temp;
			}
		}
		return null;
	}	
}
