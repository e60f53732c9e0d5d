package org.egret.egretframeworknative;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine host's registry and log class; a(name, value) is the host's registration.
 */
public class k {
    private static final Map<String, Object> registry = Collections.synchronizedMap(new HashMap<>());

    public static Object a(String name) {
        return registry.get(name);
    }

    public static void a(String name, Object value) {
        registry.put(name, value);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
