/*
 * Static network methods keyed by an integer request id, paired with native callback methods that
 * take the same id back. Each method looks up a NetContext with k.a("net_context") and does
 * nothing, or reports reachable, when it is null. request wraps its arguments into a RequestInfo
 * for NetContext.sendRequest. download registers with the context's RequestManager, which merges
 * identical url and save_file pairs, and executes only newly created tasks.
 */
package org.egret.runtime.net;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.egret.egretframeworknative.k;

public class JniShell {

    /**
     * Probes the url with a blocking Apache HttpClient GET, using netContext.timeout in
     * milliseconds for both connect and socket timeouts. Only status 200 counts as reachable, and
     * any exception gives false. A missing context or a timeout of -1 skips the probe and returns
     * true.
     */
    public static boolean isAccessible(String urlStr) {
        NetContext netContext = (NetContext) k.a("net_context");
        if (netContext == null || netContext.timeout == -1) {
            return true;
        }
        boolean res = true;
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, netContext.timeout);
        HttpConnectionParams.setSoTimeout(params, netContext.timeout);
        HttpGet request = new HttpGet(urlStr);
        HttpClient hc = new DefaultHttpClient(params);
        request.setParams(params);
        try {
            HttpResponse response = hc.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                res = true;
                Log.d("tag", "Got address...");
            } else {
                res = false;
                Log.d("tag", "Connect Timeout...");
            }
        } catch (Exception e) {
            res = false;
            e.printStackTrace();
        } finally {
            // Each call builds its own client, so its connection manager is shut down on every
            // outcome.
            hc.getConnectionManager().shutdown();
        }
        return res;
    }

    public static void request(int request_id, String requestType, String url,
                               String urlParam, byte[] argsJson) {
        // The shorter overload always requests TLS verification.
        request(request_id, requestType, url, urlParam, argsJson, true);
    }

    public static void request(int request_id, String requestType, String url,
                               String urlParam, byte[] argsJson, boolean tlsVerify) {
        NetContext netContext = (NetContext) k.a("net_context");
        if (netContext != null) {
            // The TLS flag and request id travel together in RequestOptions, so the result can be
            // matched to request_id.
            RequestInfo requestInfo = new RequestInfo(requestType, url, urlParam, argsJson, new RequestOptions(tlsVerify, request_id));
            netContext.sendRequest(requestInfo);
        }
    }

    public static void download(int request_id, String url, String save_file, String hash_key) {
        NetContext netContext = (NetContext) k.a("net_context");
        if (netContext != null) {
            TaskCallback callback = new NativeCallback(request_id);
            NetTask task = netContext.getRequestManager().addTask(url, save_file, hash_key, callback);
            // A null task means an identical download is already running and this callback has
            // joined it, so executing again would start a duplicate.
            if (task != null) {
                netContext.execute(task);
            }
        }
    }

    public static native void progressCallback(int requestID, int current, int max);

    public static native void responseHeaderCallback(int requestID, String headerJson);

    public static native void requestCallback(int requestID, int error, String data);

    public static native void requestBinaryCallback(int requestID, int error, byte[] data);

    public static native void downloadCallback(int requestID, int result);
}
