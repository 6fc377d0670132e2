/*
 * Keeps an ordered list of lifecycle listeners and forwards every Activity lifecycle event to each
 * of them in registration order. Because the registry itself implements LifecycleListener, a host
 * can hand its events to this one object. The instance is created lazily on first use, so
 * registration needs no separate init step.
 */
package rentebex.kengpay;

import android.content.Intent;

import java.util.ArrayList;

import rentebex.lifecycle.LifecycleListener;

/**
 * 登记需要生命周期回调的组件，并转发Activity的生命周期
 */
public class ComponentRegistry implements LifecycleListener {
    private static ComponentRegistry instance;
    private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();

    public static ComponentRegistry getInstance() {
        // Created on the first call; registrations then stay as long as the static instance does.
        if (instance == null) {
            instance = new ComponentRegistry();
        }
        return instance;
    }

    public void register(LifecycleListener listener) {
        // contains uses equals, so registering the same listener again is ignored and it receives
        // each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Listeners must not register during forwarding, since the for-each iterator fails fast
        // when the list changes under it.
        for (LifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }

    @Override
    public void onPause() {
        for (LifecycleListener listener : listeners) {
            listener.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every listener receives every permission result, so each must check requestCode itself
        // to skip results it did not request.
        for (LifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        for (LifecycleListener listener : listeners) {
            listener.onRestart();
        }
    }

    @Override
    public void onResume() {
        for (LifecycleListener listener : listeners) {
            listener.onResume();
        }
    }

    @Override
    public void onStart() {
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (LifecycleListener listener : listeners) {
            listener.onStop();
        }
    }
}
