/*
 * Sends debug, info, warning and error logging to android.util.Log only when
 * BuildConfig.FLAG_DEBUG is true. The per-level flags are all true, so ON alone decides. Any
 * exception thrown while logging is swallowed.
 */
package com.ixvilia.im.util;

import android.util.Log;

import com.ixvilia.im.BuildConfig;

public final class MyLog {
	
	private static final boolean ON = BuildConfig.FLAG_DEBUG;
	private static final boolean DEBUG = true;
	private static final boolean INFO = true;
	private static final boolean WARN = true;
	private static final boolean ERROR = true;
	
	private MyLog() {
	}
	
	public static void d(String tag, String msg) {
		if(ON && DEBUG) {
			try{
				Log.d(tag, msg);
			}catch(Exception e){
			}
		}
	}

	public static void i(String tag, String msg) {
		if(ON && INFO) {
			try{
				Log.i(tag, msg);
			}catch(Exception e){
			}
		}
	}

	public static void w(String tag, String msg) {
		if(ON && WARN) {
			try{
				Log.w(tag, msg);
			}catch(Exception e){
			}
		}
	}

	public static void e(String tag, Exception e) {
		if(ON && ERROR) {
			try{
				// A null exception throws here and is swallowed, so nothing is logged.
				Log.e(tag, e.getMessage(), e);
			}catch(Exception ee){
			}
		}
	}

}
