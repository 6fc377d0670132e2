/*
 * Runs the launch sequence: shows the start layout, initialises AppContext with this activity and,
 * on Android 6.0 and above, asks PermissionHelper for the basic permissions before going on. Once
 * permissions are granted, already held or not needed, startSplash waits 3 seconds and requests a
 * splash ad from AdManager. Success and failure both lead to openMainActivity, which finishes this
 * screen and starts AuthenticationActivity with a zoom transition. Permission and activity results
 * are forwarded to the helper.
 */
package rentebex.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import rentebex.baseframe.kengsdk.R;
import rentebex.kengpay.PermissionHelper;
import rentebex.callback.AdCallback;
import rentebex.kengpay.AdManager;
import rentebex.util.AppContext;
import rentebex.util.DebugConfig;
import rentebex.util.Logger;
import rentebex.util.PrefsStore;

public class StartupPageActivity extends BaseActivity {

    /**
     * Set only on API 23 and above, where it receives the forwarded permission and activity
     * results.
     */
    PermissionHelper permissionHelper;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void checkPermissions() {
        // Acts only when DebugConfig.debugEnabled is true: it reads the permissions requested in
        // the package manifest and logs the package name, or logs that they can't be read.
        if (DebugConfig.debugEnabled) {
            PackageManager pm = StartupPageActivity.this.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(StartupPageActivity.this.getPackageName(), PackageManager.GET_PERMISSIONS);
                String[] permissionsList = packageInfo.requestedPermissions;
                Log.i("name", packageInfo.packageName);
                if (permissionsList != null) {
                    for (String permission : permissionsList) {
                    }
                } else {
                    Logger.log("权限配置[无法读取]");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void startSplash() {
        Logger.log("initApp");
        checkPermissions();
        // The start layout stays up for 3000 ms before the splash ad is requested.
        int timeOut = 3000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log("启动页关闭");
                showSplashAd();

            }
        }, timeOut);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentebex_start_vertical);
        // AppContext is set before the rest of the sequence, since later steps such as
        // openMainActivity read its context.
        AppContext.init(this);
        setupActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.log("请求获取权限！");
            permissionHelper = new PermissionHelper(this);
            permissionHelper.setListener(new PermissionHelper.PermissionListener() {
                @Override
                public void onGranted() {
                    Logger.log("权限已应用！");
                    startSplash();
                }
            });
            // The splash sequence starts either from onGranted after the request, or at once when
            // the permissions are already held.
            if (!permissionHelper.hasPermissions()) {
                Logger.log("正在申请基本权限！");
                permissionHelper.requestPermissions();
            } else {
                Logger.log("已获得基本权限！");
                startSplash();
            }
        } else {
            startSplash();
        }
        // The notice flag is reset to unclick each time this screen is created.
        PrefsStore.putValue("k_click_Notice", "unclick");
    }

    public void showSplashAd() {
        Logger.log("开屏广告调起展示");
        // Both callbacks go on to the authentication screen, so a failed splash ad does not stop
        // startup.
        AdManager.getInstance().showSplash(new AdCallback() {
            @Override
            public void onSuccess() {
                Logger.log("广告调起展示成功");
                openMainActivity();
            }

            @Override
            public void onError(int status, String errMsg) {
                Logger.log("广告调起展示失败，错误代码：" + status + "，错误信息：" + errMsg);
                openMainActivity();
            }
        });
    }

    public void openMainActivity() {
        // This screen is finished before the next one starts; the zoom transition is applied
        // through AppContext's context cast to Activity.
        finish();
        Intent intent = new Intent(this, AuthenticationActivity.class);
        this.startActivity(intent);
        ((Activity) AppContext.getContext()).overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so PermissionHelper can handle results of the requests it started.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
