/*
 * Holds the game's startup parameters in one static map, which the application passes to its SDK
 * initializers.
 */
package com.selbera.app;

import java.util.HashMap;
import java.util.Map;

import rentebex.baseframe.kengsdk.ValueStore;

public class GameConfig {

    /**
     * ValueStore.values are added last, so their entries override any defaults with the same key.
     * getParams returns this same mutable map, not a copy.
     */
    protected static Map<String, Object> defaultParams = new HashMap<String, Object>() {{
        put("appName", "史小坑漂流记");
        put("debuggable", false);
        put("isPortrait", true);
        put("lcClassName", "sxkhdqs");
        put("flavor", "taptap");
        put("versionCode", 111);
        put("packageName", "com.df.game.sxkhdqs");
        put("useLocalCfg", false);
        putAll(ValueStore.values);
    }};

    public static Map<String, Object> getParams() {
        return defaultParams;
    }

}
