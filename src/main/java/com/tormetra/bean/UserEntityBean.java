/*
 * Holds the logged-in user's id, name, password and session as one process-wide instance, loaded
 * once from the private "user" preferences when first requested. Preferences are reached through
 * getUsefulActivity, which takes the first live activity from the top list and then from the child
 * list. With no such activity, loading, saving and logging out all do nothing. save writes another
 * bean's fields to storage, logOut wipes storage and the in-memory fields, and isValid reports
 * whether usable credentials are held.
 */
package com.tormetra.bean;

import android.app.Activity;
import android.content.SharedPreferences;

import com.tormetra.tools.SingletonChildUtil;
import com.tormetra.tools.SingletonTopUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

public class UserEntityBean {

    /**
     * Null until loaded from storage or set; clearUserData sets them back to null.
     */
    private String userid, username, password, userSession;
    /**
     * Mirrors the stored "issave" flag; save writes nothing unless it is true, and logOut does not
     * reset it.
     */
    private boolean isSave;
    boolean isValid;

    public boolean isSave() {
        return isSave;
    }

    public void setSave(boolean isSave) {
        this.isSave = isSave;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public String getUserSession() {
        return userSession;
    }

    public void setUserSession(String userSession) {
        this.userSession = userSession;
    }

    /**
     * Runs once, on the first getInstance call; if no live activity exists then, the fields stay
     * empty and isValid false, and nothing reloads them later.
     */
    private UserEntityBean() {
        Activity activity = getUsefulActivity();
        if (activity != null) {
            SharedPreferences sharePre = activity.getSharedPreferences("user",
                    Activity.MODE_PRIVATE);
            isSave = sharePre.getBoolean("issave", false);
            if (isSave) {
                username = sharePre.getString("username", "");
                password = sharePre.getString("password", "");
                userSession = sharePre.getString("usersession", "");
                userid = sharePre.getString("userid", "");
                // Any one non-empty value is enough, e.g. a stored user name with the other three
                // empty still marks the user valid; all four empty leaves isValid false.
                if (!username.equals("") || !password.equals("")
                        || !userSession.equals("") || !userid.equals("")) {
                    isValid = true;
                }
            } else {
                isValid = false;
            }

        } else {
            isValid = false;
        }
    }

    /**
     * Only the in-memory copy is cleared; stored preferences and isSave are left as they are.
     */
    public void clearUserData() {
        isValid = false;
        password = null;
        userid = null;
        username = null;
        userSession = null;
    }

    /**
     * The holder class is initialized on first access, so the constructor and its preference read
     * happen lazily and at most once.
     */
    public static UserEntityBean getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static UserEntityBean instance = new UserEntityBean();
    }

    /**
     * Stores the argument's values, not this instance's fields, and does not copy them into this
     * instance; commit writes synchronously before true is returned.
     */
    public boolean save(UserEntityBean userBean) {
        System.out.println("userBean.getUserid() = " + userBean.getUserid());
        if (isSave) {
            Activity activity = getUsefulActivity();
            if (activity != null) {
                SharedPreferences sharePre = activity.getSharedPreferences(
                        "user", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharePre.edit();
                editor.putBoolean("issave", isSave);
                editor.putString("username", userBean.getUsername());
                editor.remove("password"); // 不保存密码
                editor.putString("usersession", userBean.getUserSession());
                editor.putString("userid", userBean.getUserid());
                editor.commit();
                isValid = true;
                return true;
            }
        }
        return false;
    }

    public static boolean logOut() {
        Activity activity = getUsefulActivity();
        if (activity != null) {
            SharedPreferences sharePre = activity.getSharedPreferences("user",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharePre.edit();
            // Removes every key in the file, issave included, so the next process start loads
            // nothing.
            editor.clear();
            editor.commit();
            SingletonHolder.instance.clearUserData(); // 清除数据
            return true;
        }
        return false;
    }

    public static Activity getUsefulActivity() {
        ArrayList<SoftReference<Activity>> list = SingletonTopUtil
                .getInstance().getActivityList();
        // References may have been cleared by the collector, and finishing activities are skipped.
        for (SoftReference<Activity> soft : list) {
            Activity activity = soft.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        list = SingletonChildUtil.getInstance().getActivityList();
        for (SoftReference<Activity> soft : list) {
            Activity activity = soft.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

}
