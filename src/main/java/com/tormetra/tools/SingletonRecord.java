/*
 * Process-wide holder for one shared string map that records bottom navigation state.
 */
package com.tormetra.tools;

import java.util.HashMap;

//底部导航栏的记录
public class SingletonRecord {
	/**
	 * Field initializers run before the constructor body regardless of where they appear, so the
	 * null assignment below runs first and this map replaces it.
	 */
	private SingletonRecord(){recordMap = new HashMap<String, String>();};
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final SingletonRecord singleton = new SingletonRecord();

	public static SingletonRecord getInstance(){
		return singleton;
	}

	private HashMap<String, String> recordMap = null;

	/**
	 * Returns the live map, not a copy; callers read and write the shared state through it.
	 */
	public HashMap<String, String> getRecordMap(){
		return recordMap;
	}

}
