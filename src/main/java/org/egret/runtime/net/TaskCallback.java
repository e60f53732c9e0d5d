/*
 * Progress and outcome of a network task; Downloader uses the text and progress methods.
 */
package org.egret.runtime.net;

public interface TaskCallback {
    void onSuccess(String result);

    void onBinarySuccess(byte[] input_byte);

    void onError(String error);

    void onProgress(int current, int total);
}
