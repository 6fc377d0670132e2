/*
 * Fans out channel and success events to every registered game callback, in registration order.
 */
package rentebex.kengpay;

import org.json.JSONObject;

import java.util.ArrayList;

import rentebex.listeners.Callback;

/**
 * 游戏注册的通用回调，事件转发给所有已注册的回调
 */
public class CallbackRegistry implements Callback {
    private static CallbackRegistry instance;
    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();

    /**
     * Each call replaces the instance and drops earlier registrations; getInstance returns null
     * until init runs.
     */
    public static void init() {
        instance = new CallbackRegistry();
    }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public void register(Callback callback) {
        // Null and already-registered callbacks are skipped, so each callback hears an event once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void onChannel() {
        for (Callback callback : callbacks) {
            callback.onChannel();
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        for (Callback callback : callbacks) {
            callback.onSuccess(data);
        }
    }
}
