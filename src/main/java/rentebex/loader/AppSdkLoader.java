/*
 * Instantiates SDK application handlers by reflection, stores them by class name, initialises each
 * with the common callback, and forwards activities to those that implement ActivityAware. init
 * must run before initApplication, dispatchActivity or getNames, because the map is null until
 * then.
 */
package rentebex.loader;

import android.app.Activity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import rentebex.sdk.CallbackHub;
import rentebex.lifecycle.LifecycleListener;
import rentebex.kengpay.ComponentRegistry;
import rentebex.sdk.ActivityAware;
import rentebex.sdk.SdkApp;
import rentebex.util.MapUtils;
import rentebex.util.Logger;

/**
 * 应用SDK加载器
 */
public class AppSdkLoader {

    private static Map<String, SdkApp> handlers;

    public AppSdkLoader() {

    }

    public static void init() {
        handlers = new HashMap<String, SdkApp>();
    }

    /**
     * The instance is stored before onInit runs. A null instance, meaning creation failed, is
     * ignored.
     */
    private static void register(String className, SdkApp sdkApp) {
        if (sdkApp != null) {
            handlers.put(className, sdkApp);
            sdkApp.onInit(CallbackHub.getCommonCallback());
        }
    }

    /**
     * Does nothing for null. Calling it twice with one name replaces the stored handler, although
     * both instances received onInit.
     */
    public static void initApplication(String className) {
        if (className == null) {
            return;
        }

        if (className != null) {
            Logger.log("开始初始化SDKapplication初始化：" + className);
            SdkApp sdkApp = instantiate(className);
            register(className, sdkApp);
            if (sdkApp != null && sdkApp instanceof LifecycleListener) {
                ComponentRegistry.getInstance().register((LifecycleListener) sdkApp);
            }
        }
    }

    /**
     * Uses the first public constructor with no arguments. It returns null when the class is
     * missing or a caught reflection call fails.
     */
    private static SdkApp instantiate(String className) {
        try {
            Class aClass = Class.forName(className);
            Constructor[] constructors = aClass.getConstructors();
            try {
                return (SdkApp) constructors[0].newInstance();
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
            Logger.log("SDKapplication初始化类不存在：" + className);
        }
        return null;
    }

    /**
     * Visits every stored handler in HashMap order, which is unspecified, and skips handlers that
     * are not ActivityAware.
     */
    public static void dispatchActivity(Activity activity) {
        Iterator<String> iterator = handlers.keySet().iterator();
        while (iterator.hasNext()) {
            SdkApp sdkApp = handlers.get(iterator.next());
            if (sdkApp instanceof ActivityAware) {
                ((ActivityAware) sdkApp).onActivity(activity);
            }
        }
    }

    public static ArrayList<String> getNames() {
        return MapUtils.mapValuesToList(handlers);
    }
}
