/*
 * Thin wrapper over android.util.Log that writes info and error messages only while the public
 * static flag isDebug is true.
 */
package com.tormetra.tools;

import android.util.Log;

public class LogPrinter {
	private static final String DEBUG_TAG = "Debug YekFrame - > > ";
	
	public static boolean isDebug = true;
	
	public static void debugInfo(String message){
		if(isDebug){
			Log.i(DEBUG_TAG, message);
		}
	}
	
	
	public static void debugError(String message){
		if(isDebug){
			Log.e(DEBUG_TAG, message);
		}
	}
	
	public static void debugError(String tag, String message){
		if(isDebug){
			Log.e(tag, message);
		}
	}
}
