/*
 * Stores and reads the current user id in private SharedPreferences.
 */
package com.tormetra.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUserId {
    private static SharedPreferences share;
    private Context mContext;
    public ShareUserId(Context context) {
        super();
        this.mContext = context;
        share = mContext.getSharedPreferences(Constant.USERID, Context.MODE_PRIVATE);
    }

    public void setShareUserId(String user_id) {
    	share.edit().putString(Constant.USERID, user_id).commit();
    }

    /**
     * Static, but it reads the preferences assigned in the constructor, so one instance must have
     * been created first. An unset id returns "".
     */
    public static String getShareUserID() {
    	String shareUserId = share.getString(Constant.USERID, "");
    	if(shareUserId == null)
    		shareUserId = "0";
        return shareUserId;
    }

}
