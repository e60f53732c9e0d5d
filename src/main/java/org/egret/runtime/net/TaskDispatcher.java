package org.egret.runtime.net;

import java.util.Iterator;

class TaskDispatcher implements TaskCallback {
    final NetTask task;

    TaskDispatcher(NetTask mTask) {
        task = mTask;
    }

    @Override
    public void onSuccess(String result) {
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onSuccess(result);
        }
        task.detach();

    }

    @Override
    public void onBinarySuccess(byte[] input_byte) {
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onBinarySuccess(input_byte);
        }
        task.detach();
    }

    @Override
    public void onError(String result) {
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onError(result);
        }
        task.detach();
    }

    @Override
    public void onProgress(int current, int total) {
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onProgress(current, total);
        }
    }
}
