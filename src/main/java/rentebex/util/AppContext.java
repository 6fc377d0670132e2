/*
 * Static holder of one Context, plus helpers that read from it: manifest meta-data, package
 * version and signing digest, network and orientation state, toasts, activity starts, downloads
 * and asset text. Most helpers read the stored context, so init must run before them or they fail
 * on null. init replaces the context outright, so helpers act on whichever context was set last.
 * getProcessName takes its own Context instead, and requestServerTime only forwards to HttpUtil.
 */
package rentebex.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import rentebex.callback.AdCallback;
import rentebex.callback.JsonCallback;
import rentebex.kengpay.HttpUtil;

/**
 * 当前上下文：先是Application，之后是每个调用init的Activity
 */
public class AppContext {
	private static Context context;
	public static AdCallback webCloseListener;

	public static void init(Context c) {
		context = c;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * 读取manifest中application的meta-data，数字类的值以字符串返回
	 */
	public static String getMetaData(String key) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			// A missing meta-data bundle and a missing key both yield null, which getConfigValue
			// turns into its default.
			Object value = metaData == null ? null : metaData.get(key);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getConfigValue(String key, String defaultValue) {
		String value = getMetaData(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Null when the KENG_CHANNEL meta-data entry is absent.
	 */
	public static String getChannel() {
		return getMetaData("KENG_CHANNEL");
	}

	/**
	 * Returns null instead of throwing when the lookup fails, so getVersionCode falls back to 0
	 * and getVersionName to null.
	 */
	private static PackageInfo getPackageInfo(int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo(0);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo(0);
		return info == null ? null : info.versionName;
	}

	public static String getSha1() {
		return getSignatureDigest("SHA1");
	}

	public static String getSha256() {
		return getSignatureDigest("SHA256");
	}

	/**
	 * 签名证书的摘要，形如 AB:CD:...；没有签名时为空串
	 */
	private static String getSignatureDigest(String algorithm) {
		PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return "";
		}
		try {
			// Only the first signature is hashed; if MessageDigest does not know the algorithm
			// name, the result is an empty string.
			byte[] digest = MessageDigest.getInstance(algorithm).digest(info.signatures[0].toByteArray());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				if (hex.length() > 0) {
					hex.append(':');
				}
				// b & 0xFF maps the signed byte into 0..255 so that %02X prints two hex digits.
				// For example, byte -1 becomes 255 and prints FF, and the bytes 0x0A, 0xBC join as
				// 0A:BC.
				hex.append(String.format("%02X", b & 0xFF));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	public static String getNetworkState() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		// A missing connectivity service, no active network, or an unconnected network all report
		// the no-network text; otherwise the result is the type name, such as WIFI or MOBILE.
		if (network == null || !network.isConnected()) {
			return "无网络";
		}
		return network.getTypeName();
	}

	public static String getProcessName(Context c, int pid) {
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the name of the running app process with this pid, or an empty string if the
		// list is null or has no match.
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.pid == pid) {
					return process.processName;
				}
			}
		}
		return "";
	}

	public static boolean isLandscape() {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Logs the tag and message at info level, joined by a full-width colon, then toasts the
	 * message alone.
	 */
	public static void showMessage(String msg, String tag) {
		Logger.log(tag + "：" + msg);
		showToast(msg);
	}

	public static void startActivityByName(String className) {
		try {
			// The class is looked up by name at run time; an unknown name is logged as an error
			// and nothing starts.
			context.startActivity(new Intent(context, Class.forName(className)));
		} catch (ClassNotFoundException e) {
			Logger.e("页面不存在：" + className);
		}
	}

	/**
	 * 关闭当前页面并结束进程
	 */
	public static void close() {
		// Finishes the stored context only when it is an Activity, then kills the current process
		// either way.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static Intent viewIntent(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is the
		// Application rather than an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 非http链接（如应用商店链接）有应用可以打开时才能下载
	 */
	public static boolean canDownload(String url) {
		// True only if some installed activity resolves the view intent; a null url returns false
		// without touching the context.
		return url != null && viewIntent(url).resolveActivity(context.getPackageManager()) != null;
	}

	public static void startDownload(String url) {
		context.startActivity(viewIntent(url));
	}

	public static void downloadApk(String url) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		manager.enqueue(request);
	}

	/**
	 * 服务器时间：{"code":0,"data":毫秒时间戳}
	 */
	public static void requestServerTime(JsonCallback callback) {
		HttpUtil.request("api/server/time", new HashMap<String, String>(), callback);
	}

	public static String readAsset(String name) throws IOException {
		// Copies the asset in 4096-byte chunks until read returns -1, then decodes the bytes as
		// UTF-8; a missing asset throws IOException to the caller.
		InputStream in = context.getAssets().open(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
