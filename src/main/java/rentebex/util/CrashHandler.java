/*
 * Logs and reports any exception that no thread catches, then passes it to the default handler
 * that was installed before. init must run first: it keeps the context, saves the previous handler
 * and registers the shared instance. On a crash, handleException fills deviceInfo with version and
 * Build data. Then reportCrash logs the stack traces with the package, channel and version and
 * sends them through EventReporter.
 */
package rentebex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import rentebex.kengpay.EventReporter;

@SuppressLint({ "SimpleDateFormat", "ShowToast" })
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler previousHandler;

	// CrashHandler实例
	private static CrashHandler instance = new CrashHandler();

	// 程序的Context对象
	private Context mContext;

	// 用来存储设备信息
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	// 用于格式化日期
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	private String reportCrash(Throwable ex) {
		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);

		// 打印异常及其所有cause
		Throwable cause = ex;
		// Each cause prints its own full trace, and printStackTrace already includes a throwable's
		// causes, so nested causes appear more than once in the text.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		printWriter.close();
		// The report repeats the logged fields in the same order as the log lines below, but here
		// the version code line carries no label.
		String result = "游戏包体：" + mContext.getPackageName() + "\n" + "游戏渠道：" + AppContext.getChannel() 
			+ "\n" + "游戏版本名：" + AppContext.getVersionName() + "\n"
			+ AppContext.getVersionCode()  + "\n" + info.toString();
		
		Log.e("KengSDKv2", "---------------应用层出现了异常------------\r\n");
		
		Log.e("KengSDKv2", "游戏包体：" + mContext.getPackageName());
		Log.e("KengSDKv2", "游戏渠道：" + AppContext.getChannel());
		Log.e("KengSDKv2", "游戏版本名：" + AppContext.getVersionName());
		Log.e("KengSDKv2", "游戏版本号：" + AppContext.getVersionCode());
		Log.e("KengSDKv2", info.toString());
		Log.e("KengSDKv2", "----------------------------------------");
		
		 EventReporter.report("CRASH", result, result, "游戏闪退", 3);
		// Always returns null; handleException ignores the result.
		return null;
	}

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 收集设备参数信息,设备信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// If the package lookup throws, only the two version entries are skipped and the Build
			// fields are still read; a missing version name is stored as the text "null".
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reads every declared field of Build by reflection; a field whose read throws
		// IllegalArgumentException or IllegalAccessException is skipped and the loop goes on to
		// the next.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get("").toString());
				Log.d("KengSDK", field.getName() + ":" + field.get(""));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context; // 获取系统默认的UncaughtException处理器
		// Saving the old default before replacing it lets uncaughtException chain to it, so the
		// platform's normal crash handling still runs after the report.
		previousHandler = Thread.getDefaultUncaughtExceptionHandler(); // 设置该CrashHandler为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 自定义异常处理:收集错误信息
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	public boolean handleException(Throwable ex) {
		// A null throwable returns false with nothing collected or reported.
		if (ex == null) {
			return false;
		}

		// 收集设备参数信息
		collectDeviceInfo(mContext); // 报告错误
		reportCrash(ex);

		return true;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		if (previousHandler != null) {
			// 交给系统默认处理器继续处理
			previousHandler.uncaughtException(thread, ex);
		}
	}
}
