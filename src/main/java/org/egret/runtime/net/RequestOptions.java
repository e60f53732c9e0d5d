/*
 * Per-request flag for TLS checking, plus the engine id used for every callback.
 */
package org.egret.runtime.net;

public class RequestOptions {
    final boolean tlsVerify;
    final int requestId;

    public RequestOptions(boolean tlsVerify, int requestId) {
        this.tlsVerify = tlsVerify;
        this.requestId = requestId;
    }
}
