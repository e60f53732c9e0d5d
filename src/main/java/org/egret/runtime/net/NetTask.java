/*
 * Represents one download, keyed by url and filename, whose result goes to every registered
 * callback. execute starts a Downloader whose callback is a TaskDispatcher, which forwards events
 * to all listeners and calls detach so the owning RequestManager drops the task. Until then,
 * tryAttach lets a later identical request join as another listener instead of starting a second
 * download.
 */
package org.egret.runtime.net;

import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.runtime.executor.Executable;
import org.egret.runtime.executor.Executor;

public class NetTask implements Executable {

    private final String filename;
    private final String hash_key;
    private final String url;
    /**
     * Null for tasks built with the four-argument constructor, in which case detach does nothing.
     */
    private final RequestManager manager;
    /**
     * Copy-on-write, so listeners can be added from other threads while TaskDispatcher iterates;
     * package-private so the dispatcher can read it.
     */
    CopyOnWriteArrayList<TaskCallback> listeners;

    public NetTask(String url, String filename, String hash_key, TaskCallback callback) {
        this(url, filename, hash_key, callback, null);
    }

    public NetTask(String url, String filename, String hash_key, TaskCallback callback, RequestManager manager) {
        this.url = url;
        this.filename = filename;
        this.hash_key = hash_key;
        this.manager = manager;
        listeners = new CopyOnWriteArrayList<>();
        listeners.add(callback);
    }

    protected void detach() {
        if (manager != null) {
            manager.removeTask(this);
        }
    }

    @Override
    public void execute(Executor executor) {
        TaskDispatcher dispatcher = new TaskDispatcher(this);
        new Downloader.Builder(url).setSavePath(filename).setHashKey(hash_key).setExecutor(executor)
                .setCallback(dispatcher).build().start();
    }

    public void addListener(TaskCallback callback) {
        listeners.add(callback);
    }

    public boolean tryAttach(String url, String filename, TaskCallback callback) {
        // hash_key is not compared, so the same url and filename with a different hash_key still
        // joins this task.
        if (this.url.equals(url) && this.filename.equals(filename)) {
            addListener(callback);
            return true;
        }
        return false;
    }

    public boolean sameKeyAs(NetTask task) {
        return this.url.equals(task.url) && this.filename.equals(task.filename);
    }
}
