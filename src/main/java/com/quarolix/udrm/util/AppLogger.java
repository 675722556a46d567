/*
 * Gates android.util.Log calls by a static threshold: each helper writes only when logLevel is at
 * or below that helper's own level, so raising logLevel silences the lower levels.
 */
package com.quarolix.udrm.util;

import android.util.Log;

public class AppLogger {

	private static int LEVEL_VERBOSE = 1;
	private static int LEVEL_DEBUG = 2;
	private static int LEVEL_INFO = 3;
	private static int LEVEL_WARN = 4;
	private static int LEVEL_ERROR = 5;
	
	/**
	 * At LEVEL_VERBOSE every helper writes; at LEVEL_WARN (4), for example, only logWarn and
	 * logError would write.
	 */
	private static int logLevel = LEVEL_VERBOSE;

	
	protected static void logVerbose(String tag, String msg){
		
		if(logLevel <= LEVEL_VERBOSE){
			Log.v(tag, msg);
		}
	}
	
	protected static void logDebug(String tag, String msg){
		
		if(logLevel <= LEVEL_DEBUG){
			Log.d(tag, msg);
		}
	}
	
	protected static void logInfo(String tag, String msg){
		
		if(logLevel <= LEVEL_INFO){
			Log.i(tag, msg);
		}
	}

	protected static void logWarn(String tag, String msg){
		
		if(logLevel <= LEVEL_WARN){
			Log.w(tag, msg);
		}
	}
	
	protected static void logError(String tag, String msg){
		
		if(logLevel <= LEVEL_ERROR){
			Log.e(tag, msg);
		}
	}
}
