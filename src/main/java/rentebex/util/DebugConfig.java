/*
 * Turns on debug logging when a marker file exists in the root of external storage.
 */
package rentebex.util;

import android.os.Environment;

import java.io.File;

public class DebugConfig {
    public static String wTestKey = "w_ktest";
    public static String eTestKey = "e_ktest";
    public static String adKey = "ad";
    public static String payKey = "pay";
    public static String otherKey = "other";
    public static String allKey = "all";

    public static Boolean debugEnabled = false; //是否开启debug日志
    public static String TAG = "ktest";
    public static void init(){
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator;

        //如果存在该文件，则启用测试打印
        File file = new File(path + "android.rentebex.debug.test");
        // init only ever sets the flag to true and never clears it; if init is not called, the
        // flag stays false.
        if(file.exists()){
            debugEnabled = true;
        }
    }
}
