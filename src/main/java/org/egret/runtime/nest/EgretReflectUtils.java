/*
 * Looks up a public onCallback(String) method on the callback's runtime class and calls it with
 * the JSON text of data.
 */
package org.egret.runtime.nest;

import java.lang.reflect.Method;

import org.egret.egretframeworknative.k;
import org.json.JSONObject;

/**
 * 通过反射把结果交给宿主的 Nest 回调对象
 */
public class EgretReflectUtils {
    private static final String TAG = "EgretReflectUtils";
    // 宿主回调对象上接收 JSON 文本的方法
    private static final String CALLBACK_METHOD = "onCallback";

    public static void invokeNestProxyCallback(Object callback, JSONObject data) {
        try {
            Method method = callback.getClass().getMethod(CALLBACK_METHOD, String.class);
            method.invoke(callback, data.toString());
        } catch (ReflectiveOperationException e) {
            k.e(TAG, "Nest callback failed: " + e);
        }
    }
}
