/*
 * Runs engine HTTP requests on its own pool and answers through JniShell callbacks keyed by the
 * request id. Each request sets headers from argsJson and a POST body from urlParam. It then
 * reports either an error status, or the response headers, then body progress, then the body as
 * text or bytes depending on Content-Type. timeout is not read in this class.
 */
package org.egret.runtime.net;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.egret.runtime.executor.Executor;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引擎的网络上下文，宿主以 "net_context" 注册
 */
public class NetContext {
    // isAccessible 的超时（毫秒），-1 表示不检查
    final int timeout;
    /**
     * One pool per context, shared by requests and by tasks that use the executor passed to them
     * in execute, so at most four run at the same time.
     */
    private final Executor executor = new Executor();
    private final RequestManager requestManager = new RequestManager();

    public NetContext(int timeout) {
        this.timeout = timeout;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void execute(NetTask task) {
        task.execute(executor);
    }

    public void sendRequest(RequestInfo info) {
        executor.execute(() -> request(info));
    }

    private void request(RequestInfo info) {
        int id = info.options.requestId;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            if (!info.options.tlsVerify && connection instanceof HttpsURLConnection) {
                trustAll((HttpsURLConnection) connection);
            }
            connection.setRequestMethod(info.requestType);
            // argsJson is UTF-8 JSON mapping header names to values, so {"X-Game":"egret"} sets
            // the X-Game header; malformed JSON ends the request with status -1.
            if (info.argsJson != null) {
                JSONObject headers = new JSONObject(new String(info.argsJson, StandardCharsets.UTF_8));
                Iterator<String> names = headers.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    connection.setRequestProperty(name, headers.getString(name));
                }
            }
            // Only a POST with a non-empty urlParam sends a body, for example "score=10" written
            // as UTF-8; other methods ignore urlParam.
            if ("POST".equals(info.requestType) && !TextUtils.isEmpty(info.urlParam)) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(info.urlParam.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Error statuses skip headers and body: the engine receives the status itself, for
            // example 404, with the url and status as the message.
            if (status >= 400) {
                JniShell.requestCallback(id, status, info.url + ": " + status);
                return;
            }
            JSONObject headers = new JSONObject();
            // The status line has a null key and is skipped; repeated headers are joined with ",
            // ".
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) {
                    headers.put(header.getKey(), TextUtils.join(", ", header.getValue()));
                }
            }
            JniShell.responseHeaderCallback(id, headers.toString());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                // The whole body is buffered in memory. A NativeCallback for the same id forwards
                // progress, and copy calls nothing on it except onProgress.
                Downloader.copy(in, body, connection.getContentLength(), new NativeCallback(id));
            }
            // Status 0 marks success on both paths; text is decoded as UTF-8 whatever charset the
            // header names.
            if (isText(connection.getContentType())) {
                JniShell.requestCallback(id, 0, body.toString("UTF-8"));
            } else {
                JniShell.requestBinaryCallback(id, 0, body.toByteArray());
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            // Connection failures, bad header JSON and TLS setup errors all report -1 with the
            // exception text.
            JniShell.requestCallback(id, -1, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isText(String contentType) {
        // A missing Content-Type counts as text; for example, "image/png" is binary while
        // "application/json; charset=utf-8" is text.
        if (TextUtils.isEmpty(contentType)) {
            return true;
        }
        String type = contentType.toLowerCase(Locale.ROOT);
        return type.startsWith("text/") || type.contains("json") || type.contains("xml") || type.contains("javascript");
    }

    // tlsVerify 为 false 时不校验证书和主机名
    private static void trustAll(HttpsURLConnection connection) throws GeneralSecurityException {
        TrustManager trustAll = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trustAll}, null);
        connection.setSSLSocketFactory(context.getSocketFactory());
        connection.setHostnameVerifier((hostname, session) -> true);
    }
}
