/*
 * Tags every callback with the engine's request id. The success text or bytes and the error text
 * are dropped, and only the result code reaches JniShell.
 */
package org.egret.runtime.net;

/**
 * 把一个下载的进度和结果告诉引擎：downloadCallback 的 result 为 RESULT_SAVED（文件已保存）或 RESULT_FAILED（失败）
 */
public class NativeCallback implements TaskCallback {
    public static final int RESULT_SAVED = 0;
    public static final int RESULT_FAILED = -1;

    /**
     * Id given by the engine; NetContext also creates one NativeCallback per request only to
     * forward body progress.
     */
    private final int requestId;

    public NativeCallback(int requestId) {
        this.requestId = requestId;
    }

    @Override
    public void onSuccess(String result) {
        JniShell.downloadCallback(requestId, RESULT_SAVED);
    }

    @Override
    public void onBinarySuccess(byte[] input_byte) {
        JniShell.downloadCallback(requestId, RESULT_SAVED);
    }

    @Override
    public void onError(String error) {
        JniShell.downloadCallback(requestId, RESULT_FAILED);
    }

    @Override
    public void onProgress(int current, int total) {
        JniShell.progressCallback(requestId, current, total);
    }
}
