/*
 * Forwards a NetTask's download events to every listener of that task. Success and error detach
 * the task first, so an identical request made during the callbacks starts a fresh task instead of
 * joining a finished one; progress leaves it registered.
 */
package org.egret.runtime.net;

import java.util.Iterator;

class TaskDispatcher implements TaskCallback {
    final NetTask task;

    TaskDispatcher(NetTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(String result) {
        task.detach();
        // The copy-on-write iterator walks a snapshot, so listeners added during this loop are not
        // called.
        Iterator<TaskCallback> listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            listenerIt.next().onSuccess(result);
        }

    }

    @Override
    public void onBinarySuccess(byte[] input_byte) {
        task.detach();
        Iterator<TaskCallback> listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            listenerIt.next().onBinarySuccess(input_byte);
        }
    }

    @Override
    public void onError(String error) {
        task.detach();
        Iterator<TaskCallback> listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            listenerIt.next().onError(error);
        }
    }

    @Override
    public void onProgress(int current, int total) {
        Iterator<TaskCallback> listenerIt = task.listeners.iterator();
        while (listenerIt.hasNext()) {
            listenerIt.next().onProgress(current, total);
        }
    }
}
