/*
 * Answers a share-support query by building a JSON object with status and share fields and passing
 * it, with the caller's callback, to EgretReflectUtils.invokeNestProxyCallback; share only logs
 * and never calls its callback.
 */
package org.egret.runtime.nest;

import org.egret.egretframeworknative.k;
import org.json.JSONException;
import org.json.JSONObject;

public class NestShareImpl {

    private static final String IMPL_SUPPORT_ENABLE = "0";
    private static final String FUNCTION_ENABLE = "1";
    private static final String FUNCTION_DISABLE = "0";
    private static final String TAG = "NestShareImpl";

    public void isSupport(Object callback) {
        // 返回 status 和 share 两个字段
        k.e(TAG, "Register share impl in launcher project");
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", IMPL_SUPPORT_ENABLE);
            obj.put("share", FUNCTION_DISABLE);
            EgretReflectUtils.invokeNestProxyCallback(callback, obj);
        } catch (JSONException e) {
            // If a put throws, the callback is not invoked and the exception is only printed.
            e.printStackTrace();
        }
    }

    public void share(Object callback) {
        k.e(TAG, "Implement share method in launcher project");
    }
}
