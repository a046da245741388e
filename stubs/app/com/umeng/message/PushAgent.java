/*
 * Stand-in for the push SDK's com.umeng.message.PushAgent (its vendor's cloud can't be had here):
 * the members the app calls, kept in memory.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {
    private static PushAgent instance;

    private boolean enabled;
    private Class<?> pushIntentServiceClass;
    private final Map<String, String> aliases = new HashMap<>();

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * Only sets a flag; the SDK registers the device.
     */
    public void enable() {
        enabled = true;
    }

    public void setPushIntentServiceClass(Class<?> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    public synchronized boolean addAlias(String alias, String aliasType) {
        if (!enabled) {
            return false;
        }
        aliases.put(aliasType, alias);
        return true;
    }
}
