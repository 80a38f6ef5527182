/*
 * Eagerly created single instance holding a list of soft references to activities.
 */
package com.tormetra.tools;

import android.app.Activity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

//二级界面调用
public class SingletonChildUtil {
	/**
	 * activityList's null initializer runs before this body, so the field ends up holding this new
	 * list.
	 */
	private SingletonChildUtil(){activityList = new ArrayList<SoftReference<Activity>>();};
	private static SingletonChildUtil singleton = new SingletonChildUtil();
	public static SingletonChildUtil getInstance(){
		return singleton;
	}
	private ArrayList<SoftReference<Activity>> activityList = null;
	
	public ArrayList<SoftReference<Activity>> getActivityList(){
		return activityList;
	}
	
}
