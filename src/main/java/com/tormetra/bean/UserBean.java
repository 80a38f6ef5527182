/*
 * Keeps one lazily created UserBean with the user's id, nickname, avatar, two binding flags and a
 * load flag, restored from the "user" preferences file. save copies another UserBean's fields into
 * that file and marks this instance loaded; logOut clears the file and the singleton's fields.
 * Each depends on getUsefulActivity, which searches the SingletonTopUtil list, then the
 * SingletonChildUtil list. The constructor uses its result directly, so a live activity must exist
 * when getInstance first runs.
 */
package com.tormetra.bean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tormetra.tools.SingletonChildUtil;
import com.tormetra.tools.SingletonTopUtil;

import java.lang.ref.SoftReference;
import java.util.List;

public class UserBean {

//    无需处理的字段
    private String user_id;// 用户ID
    private String nick_name;// 昵称
    private String avatar;// 头像
    private String is_sweibo_check;// 是否绑定微博，0为未绑定，1为绑定
    private String is_qweibo_check;// 是否绑定腾讯微博，0为未绑定，1为绑定
    private boolean isLoad = false;// 是否登陆

//    不显示处理的
    private String APIVersion;
    private String TimeStamp;
    private String result_code;

    public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public String getResult_code() {
		return result_code;
	}

	public void setResult_code(String result_code) {
		this.result_code = result_code;
	}

	public String getAPIVersion() {
		return APIVersion;
	}

	public void setAPIVersion(String aPIVersion) {
		APIVersion = aPIVersion;
	}

	public String getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}

	/**
	 * A null id reads as "0"; the constructor and clearUserData set "" instead, which is returned
	 * unchanged.
	 */
	public String getUser_id() {
		return user_id==null?"0":user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getIs_sweibo_check() {
		return is_sweibo_check;
	}

	public void setIs_sweibo_check(String is_sweibo_check) {
		this.is_sweibo_check = is_sweibo_check;
	}

	public String getIs_qweibo_check() {
		return is_qweibo_check;
	}

	public void setIs_qweibo_check(String is_qweibo_check) {
		this.is_qweibo_check = is_qweibo_check;
	}

    /**
     * Missing keys default to false for isload and "" for every string field.
     */
    private UserBean() {
        SharedPreferences share = getUsefulActivity()
                .getSharedPreferences("user", Context.MODE_PRIVATE);
        isLoad = share.getBoolean("isload", false);
        user_id = share.getString("user_id", "");
        nick_name = share.getString("nick_name", "");
        avatar = share.getString("avatar", "");
        is_sweibo_check = share.getString("is_sweibo_check", "");
        is_qweibo_check = share.getString("is_qweibo_check", "");
    }
    
    /**
     * Holder idiom: the instance is built on the first getInstance call, once, under class
     * initialization.
     */
    private static class SingletonHolder {
        private static UserBean instance = new UserBean();
    }

    public static UserBean getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Stores the argument's values, a null id being written as "0" through getUser_id, and always
     * writes isload true, but sets isLoad on this instance only. Returns false and writes nothing
     * when no activity is found.
     */
    public boolean save(UserBean userBean) {
        boolean result = true;
        Activity activity = getUsefulActivity();
        if (activity != null) {
            SharedPreferences sharePre = activity
                    .getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();
            editor.putString("user_id", userBean.getUser_id());
            editor.putString("nick_name", userBean.getNick_name());
            editor.putString("avatar", userBean.getAvatar());
            editor.putString("is_sweibo_check", userBean.getIs_sweibo_check());
            editor.putString("is_qweibo_check", userBean.getIs_qweibo_check());
            editor.putBoolean("isload", true);
            isLoad = true;
            editor.commit();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Clears every key in the "user" file and resets the singleton's fields, which are this
     * object's when reached via getInstance; false means no activity was found and nothing
     * changed.
     */
    public boolean logOut() {
        boolean result = false;
        Activity activity = getUsefulActivity();
        if (activity != null) {
            SharedPreferences sharePre = activity
                    .getSharedPreferences("user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();
            editor.clear();
            editor.commit();
            SingletonHolder.instance.clearUserData();
            result = true;
        }
        return result;
    }

    private void clearUserData() {
        user_id = "";
        nick_name = "";
        avatar = "";
        is_sweibo_check = "";
        is_qweibo_check = "";
        isLoad = false;
    }

    /**
     * Public static, unlike QQBean's private copy: returns the first non-finishing activity whose
     * soft reference is still set, top list first, else null.
     */
    public static Activity getUsefulActivity() {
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
