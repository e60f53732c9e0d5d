package org.egret.runtime.net;

import java.util.Iterator;

class TaskDispatcher implements TaskCallback {
    final NetTask task;

    TaskDispatcher(NetTask mTask) {
        task = mTask;
    }

    @Override
    public void onSuccess(String result) {
        task.detach();
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onSuccess(result);
        }

    }

    @Override
    public void onBinarySuccess(byte[] input_byte) {
        task.detach();
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onBinarySuccess(input_byte);
        }
    }

    @Override
    public void onError(String result) {
        task.detach();
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onError(result);
        }
    }

    @Override
    public void onProgress(int current, int total) {
        Iterator listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            ((TaskCallback) listenerIt.next()).onProgress(current, total);
        }
    }
}
