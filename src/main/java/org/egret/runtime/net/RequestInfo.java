/*
 * Unchanging bundle for one request as NetContext reads it: method, url, POST body text, UTF-8
 * JSON header object and options.
 */
package org.egret.runtime.net;

public class RequestInfo {
    final String requestType;
    final String url;
    final String urlParam;
    final byte[] argsJson;
    final RequestOptions options;

    public RequestInfo(String requestType, String url, String urlParam, byte[] argsJson, RequestOptions options) {
        this.requestType = requestType;
        this.url = url;
        this.urlParam = urlParam;
        this.argsJson = argsJson;
        this.options = options;
    }
}
