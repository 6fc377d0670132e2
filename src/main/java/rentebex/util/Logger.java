/*
 * Writes each message to the Android log under one tag and appends it to one of three static lists
 * by level. log, debug, info and i go to verboseLogs at info level; w goes to warnLogs; e, error
 * and alert go to errorLogs. Nothing here clears the lists, so they grow for the life of the
 * process.
 */
package rentebex.util;

import android.util.Log;

import java.util.ArrayList;

/**
 * 日志输出，同时按级别缓存到列表中供测试面板查看
 */
public class Logger {
	public static final String TAG = "KengSDKv2";
	public static String logFileName = "kengsdk_log.txt";
	public static ArrayList<String> verboseLogs = new ArrayList<String>();
	public static ArrayList<String> warnLogs = new ArrayList<String>();
	public static ArrayList<String> errorLogs = new ArrayList<String>();

	public static void log(String msg) {
		Log.i(TAG, msg);
		verboseLogs.add(msg);
	}

	public static void debug(String msg) {
		log(msg);
	}

	public static void info(String msg) {
		log(msg);
	}

	public static void i(String msg) {
		log(msg);
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
		warnLogs.add(msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
		errorLogs.add(msg);
	}

	public static void error(String msg) {
		e(msg);
	}

	public static void alert(String title, String msg) {
		e(title + "：" + msg);
	}
}
