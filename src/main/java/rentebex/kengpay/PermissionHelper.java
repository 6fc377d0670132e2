/*
 * Finds the manifest permissions that are not yet granted, asks for them, and routes the answers
 * to a listener. The host activity must forward onRequestPermissionsResult and onActivityResult
 * here. A denial shows a dialog that opens the app's system settings page, and on return the check
 * runs again, either calling onGranted or asking once more. setListener must be called before any
 * result arrives, because both result paths call the listener without a null check.
 */
package rentebex.kengpay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import rentebex.callback.ConfirmCallback;
import rentebex.dialog.AlertDialog2;
import rentebex.util.Logger;

/**
 * 申请manifest中尚未授予的（危险）权限；被拒绝时引导到设置页，返回后重新检查
 */
public class PermissionHelper {
    /**
     * These request codes tell the two result callbacks apart; each callback ignores any code that
     * is not its own.
     */
    private static final int REQUEST_PERMISSIONS = 1001;
    private static final int REQUEST_SETTINGS = 1002;

    public interface PermissionListener {
        void onGranted();
    }

    private final Activity activity;
    private PermissionListener listener;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the requested permissions from the package info and keeps those that
     * checkSelfPermission does not report as granted. If the package lookup fails, or the manifest
     * requests nothing, the result is empty, so hasPermissions reports true.
     */
    private String[] getMissingPermissions() {
        ArrayList<String> missing = new ArrayList<String>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    // 普通权限安装时即授予，未授予的即是危险权限
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return missing.toArray(new String[0]);
    }

    public boolean hasPermissions() {
        return getMissingPermissions().length == 0;
    }

    public void requestPermissions() {
        activity.requestPermissions(getMissingPermissions(), REQUEST_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Re-checks every manifest permission instead of reading grantResults, so a grant made
        // through another path also counts.
        if (hasPermissions()) {
            listener.onGranted();
            return;
        }
        Logger.w("基本权限被拒绝");
        AlertDialog2.create("权限申请", "游戏需要存储和电话权限才能正常运行，请在设置中开启。", "去设置", null, new ConfirmCallback() {
            @Override
            public Boolean onConfirm(AlertDialog2 dialog) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_SETTINGS);
                return true;
            }

            @Override
            public Boolean onCancel(AlertDialog2 dialog) {
                return true;
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS) {
            return;
        }
        if (hasPermissions()) {
            listener.onGranted();
        } else {
            requestPermissions();
        }
    }
}
