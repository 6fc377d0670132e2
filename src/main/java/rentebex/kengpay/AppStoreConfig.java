/*
 * Loads a JSON array of app store package names from an asset; on failure the array stays empty,
 * not null.
 */
package rentebex.kengpay;

import org.json.JSONArray;

import rentebex.util.AppContext;
import rentebex.util.Logger;

/**
 * 应用商店包名表
 */
public class AppStoreConfig {
    public JSONArray pkgNames = new JSONArray();

    public AppStoreConfig(String asset) {
        try {
            pkgNames = new JSONArray(AppContext.readAsset(asset));
        } catch (Exception e) {
            Logger.w("读取应用商店配置失败：" + e.getMessage());
        }
    }
}
