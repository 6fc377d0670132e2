/*
 * Application class that sets up the game's SDKs at startup. onCreate stops early unless the
 * process matches a fixed package name. It then initializes the ad manager, the recharge module
 * and Sdk. If the process name equals the package name, it also runs initModules, which starts the
 * remaining modules in a set order and finally logs startup details.
 */
package com.selbera.app;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.deamon.sdk.Sdk;
import android.support.multidex.MultiDex;

import com.df.recharge.Recharge;
import com.umeng.sdk.impl.b;

import java.util.List;

import rentebex.kengpay.ConfirmDialog;
import rentebex.kengpay.PayManager;
import rentebex.kengpay.OrderManager;
import rentebex.kengpay.PluginManager;
import rentebex.kengpay.AdManager;
import rentebex.util.CrashHandler;
import rentebex.util.DebugConfig;
import rentebex.util.PrefsStore;
import rentebex.util.AppContext;
import rentebex.util.Logger;
import rentebex.kengpay.CallbackRegistry;
import rentebex.loader.AppSdkLoader;
import rentebex.sdk.KengSdk;

public class GameApplication extends b {

	/**
	 * Runs only in the main process; each module is initialized after AppContext and PrefsStore,
	 * which come earlier in this method.
	 */
	private void initModules(){
		// 先初始化context。
		MultiDex.install(AppContext.getContext());
		AppContext.init(this);

		AppSdkLoader.init();
		CrashHandler.getInstance().init(this);
		// 初始化SDK。
		KengSdk.initCore();

        PrefsStore.init(this);
		com.download.library.c.fV().V(this);

		PayManager.initialize();
		PluginManager.initialize();
		AdManager.initialize();
		ConfirmDialog.init();
		CallbackRegistry.init();
		OrderManager.init();

		// 应用相关信息。
		logAppInfo();
	}

	// 重要数据的收集。
	private void logAppInfo() {
		DebugConfig.init();
		Logger.log("应用启动[" + android.os.Process.myPid() + "]");

		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Logger.log("应用名称[" + (packageInfo == null ? "未知应用" : packageInfo.applicationInfo.loadLabel(getPackageManager()).toString()) + "]");

		Logger.log("APPID[" + AppContext.getMetaData("KENG_APPID") + "]");
		Logger.log("渠道[" + AppContext.getMetaData("KENG_CHANNEL") + "]");
		Logger.log("TARGETSDK[" + getApplicationInfo().targetSdkVersion + "]");
		Logger.log("VERSIONCODE[" + AppContext.getVersionCode() + "]");
		Logger.log("PKG[" + getPackageName() + "]");
		Logger.log("APPSHA1[" + AppContext.getSha1() + "]");
		Logger.log("APPSHA256[" + AppContext.getSha256() + "]");
		Logger.log("KengSDK版本[" + KengSdk.getVersion() + "(v2)]");
		Logger.log("网络状态[" + AppContext.getNetworkState() + "]");
		// Only in debug mode: each content provider is listed, and an alert is raised when its
		// authority does not contain the package name, since duplicate authorities across packages
		// block installation.
		if (DebugConfig.debugEnabled) {//如果是已经debug了，就查看一下providers的配置。
			PackageInfo packageinfo = null;
			try {
				packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
				ProviderInfo[] providers = packageinfo.providers;
				if (providers != null) {
					for (ProviderInfo provider : providers) {
						String authority = provider.authority;
						Logger.log("PROVIDERS[" + authority + "|" + provider.name + "]");
						if (authority.indexOf(getPackageName()) == -1) {
							Logger.alert("发现providers的规则没有包含你的包名，请定位：" + authority, "每个providers只能有一个authority名，如果有多个相同的，会导致其中一个包体无法安装，请联系技术定位！");
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 是否主进程判断。

	private boolean isMainProcess() {
		int myPid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
				if (runningAppProcessInfo.pid == myPid) {
					return runningAppProcessInfo.processName.equals("com.df.game.sxkhdqs");
				}
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();



		// Secondary processes get none of the initialization below.
		if (!this.isMainProcess()){
			return;
		}

		com.df.sdk.AdManager.init(this);
		g(GameConfig.getParams());
		Recharge.get().init(this, GameConfig.getParams());
        
		

		Sdk.init(this);

		// Checked against getPackageName() rather than the fixed name used by isMainProcess, so
		// initModules runs only when both match.
		final String currentProcessName = AppContext.getProcessName(this, android.os.Process.myPid());
		Logger.log("ZAppliction onCreate from " + currentProcessName);
		if (currentProcessName.equals(getPackageName())) {
			initModules();
		}
	}

}
