/*
 * Builds extension plugins by reflection from class names that the plugin config maps to each
 * channel, initialises each with the common callback, and keeps them by class name. hasExitHandler
 * lets the plugins claim the exit action. init must run before initPlugins or any query, because
 * the map is null until then.
 */
package rentebex.loader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.sdk.CallbackHub;
import rentebex.lifecycle.LifecycleListener;
import rentebex.kengpay.ComponentRegistry;
import rentebex.kengpay.PluginManager;
import rentebex.sdk.Plugin;
import rentebex.sdk.ExitablePlugin;
import rentebex.util.MapUtils;
import rentebex.util.Logger;

/**
 * 扩展插件加载器
 */
public class PluginLoader {

    private static Map<String, Plugin> plugins;

    public PluginLoader() {

    }

    private static void register(String className, Plugin plugin) {
        if (plugin != null) {
            // A repeated class name replaces the earlier instance, which has already had onInit
            // called.
            plugins.put(className, plugin);
            plugin.onInit(CallbackHub.getCommonCallback());
        }
    }

    /**
     * Uses the first public constructor with no arguments. It returns null when the class is
     * missing or a caught reflection call fails.
     */
    public static Plugin createPlugin(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (Plugin) constructors[0].newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Logger.log("拓展插件类不存在：" + className);
        }
        return null;
    }

    public static void init() {
        plugins = new HashMap<String, Plugin>();
    }

    public static ArrayList<String> getNames() {
        return MapUtils.mapValuesToList(plugins);
    }

    public static Map<String, Plugin> getPlugins() {
        // Returns the live map, so changes made by callers affect this loader.
        return plugins;
    }

    /**
     * Calls onExit on each ExitablePlugin in unspecified HashMap order and stops at the first one
     * that returns true, so later plugins are never asked. Asking is a real call with whatever
     * effect onExit has. The result is false for an empty map or when no plugin returns true.
     */
    public static Boolean hasExitHandler() {
        Iterator<String> iterator = plugins.keySet().iterator();
        while (iterator.hasNext()) {
            Plugin plugin = plugins.get(iterator.next());
            if (plugin instanceof ExitablePlugin) {
                boolean result = ((ExitablePlugin) plugin).onExit();
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 初始化插件
     */
    public static void initPlugins(String[] plugins) {
        // Logged before the null check, so it appears even when no plugins are passed.
        Logger.log("开始初始插件");
        if (plugins == null) {
            return;
        }
        for (int i = 0; i < plugins.length; i++) {
            String channelName = plugins[i];
            // plugins here is the parameter, which shadows the static map; register still fills
            // the field.
            String className = PluginManager.getInstance().pluginConfig.getPluginClassName(channelName);
            // An unconfigured channel logs a null class name and is then skipped.
            Logger.log("初始化:" + channelName + ":" + className);
            if (className != null) {
                Plugin plugin = PluginLoader.createPlugin(className);
                register(className, plugin);
                if (plugin != null && plugin instanceof LifecycleListener) {
                    ComponentRegistry.getInstance().register((LifecycleListener) plugin);
                }
            }
        }
    }
}
