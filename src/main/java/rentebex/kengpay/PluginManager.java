/*
 * Singleton that reads the plugin mapping config, initializes an app module for each configured
 * value, and lets callers invoke a named method by reflection on the loaded plugins. initialize
 * creates the instance after PluginLoader.init; getInstance is null before that, and init() starts
 * the plugins named in the config.
 */
package rentebex.kengpay;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import rentebex.config.PluginConfig;
import rentebex.loader.AppSdkLoader;
import rentebex.loader.PluginLoader;
import rentebex.sdk.Plugin;
import rentebex.util.Logger;

/**
 * 拓展管理器
 */
public class PluginManager {

    private static PluginManager instance;

    public PluginConfig pluginConfig;

    /**
     * 构造函数
     * 加载拓展映射配置表
     */
    public PluginManager() {
        pluginConfig = new PluginConfig("kengpluginv2.config");
        loadConfigs();
    }
	
    public static void initialize() {
        PluginLoader.init();
        // Repeated calls rerun PluginLoader.init but keep the first instance.
        if (instance == null) {
            instance = new PluginManager();
        }
    }


    /**
     * 获取单例
     */
    public static PluginManager getInstance() {
        return instance;
    }

    /**
     * 遍历配置表中的每个key
     * 根据对应的值初始化APP模块
     */
    private void loadConfigs() {
        final String[] keys = pluginConfig.getKeys();
        if (keys == null) {
            Logger.w("读取拓展映射配置表失败，配置表为空");
            return;
        }
        for (final String key : keys) {
            final String name = pluginConfig.getValue(key); //取每个key对应的值
            if (name != null) {
                AppSdkLoader.initApplication(name); //初始化APP模块
            }
        }
    }

    /**
     * 调用第一个可成功调用该方法的拓展
     *
     * @param methodName 方法名
     * @param args       函数参数列表
     */
    public void invokeAll(String methodName, String[] args) {
        // Tries plugins in the map's iteration order and stops after the first one whose call
        // returns normally; only public methods taking exactly args.length String parameters
        // match.
        for (Map.Entry<String, Plugin> entry : PluginLoader.getPlugins().entrySet()) {
            try {
                // Only 0 to 5 arguments are handled; with more, no branch runs and the break ends
                // the loop without calling anything. A null args array throws.
                if (args.length == 0) {
                    entry.getValue().getClass().getMethod(methodName).invoke(entry.getValue());
                } else if (args.length == 1) {
                    entry.getValue().getClass().getMethod(methodName, String.class).invoke(entry.getValue(), args[0]);
                } else if (args.length == 2) {
                    entry.getValue().getClass().getMethod(methodName, String.class, String.class).invoke(entry.getValue(), args[0], args[1]);
                } else if (args.length == 3) {
                    entry.getValue().getClass().getMethod(methodName, String.class, String.class, String.class).invoke(entry.getValue(), args[0], args[1], args[2]);
                } else if (args.length == 4) {
                    entry.getValue().getClass().getMethod(methodName, String.class, String.class, String.class, String.class).invoke(entry.getValue(), args[0], args[1], args[2], args[3]);
                } else if (args.length == 5) {
                    entry.getValue().getClass().getMethod(methodName, String.class, String.class, String.class, String.class, String.class).invoke(entry.getValue(), args[0], args[1], args[2], args[3], args[4]);
                }
                break;
            } catch (final NoSuchMethodException e) {
                continue;
            } catch (final SecurityException e) {
                continue;
            } catch (final IllegalAccessException e) {
                continue;
            } catch (final IllegalArgumentException e) {
                continue;
            } catch (final InvocationTargetException e) {
                continue;
            }
        }
    }

    /**
     * 调用第一个可成功调用该方法的拓展
     *
     * @param methodName 方法名
     * @param args       函数参数列表
     */
    public void invoke2(String methodName, String... args) {
        // Varargs wrapper; calling it with no arguments passes an empty array, which matches the
        // zero-argument branch.
        invokeAll(methodName, args);
    }

    /**
     * 初始化拓展
     */
    public void init() {
        PluginLoader.initPlugins(pluginConfig.getPaymentNames());
    }

}
