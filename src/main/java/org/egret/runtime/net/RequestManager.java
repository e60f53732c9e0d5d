/*
 * Keeps the set of running NetTasks and merges duplicate downloads. addTask either attaches the
 * callback to a task with the same url and filename and returns null, or creates, records and
 * returns a new task that removes itself through removeTask when it finishes.
 */
package org.egret.runtime.net;

import java.util.concurrent.CopyOnWriteArrayList;

public class RequestManager {
    private CopyOnWriteArrayList<NetTask> tasks;

    public RequestManager() {
        this.tasks = new CopyOnWriteArrayList<>();
    }

    private boolean hasTask(String url, String filename, String hash_key, TaskCallback callback) {
        for (NetTask task : tasks) {
            if (task.tryAttach(url, filename, callback)) {
                return true;
            }
        }
        return false;
    }

    // 相同任务已存在时只追加回调并返回null
    public synchronized NetTask addTask(String url, String filename, String hash_key, TaskCallback callback) {
        if (hasTask(url, filename, hash_key, callback)) {
            return null;
        }
        NetTask task = new NetTask(url, filename, hash_key, callback, this);
        tasks.add(task);
        return task;
    }

    /**
     * Matches by url and filename rather than by identity, and removes only the first match.
     */
    public synchronized void removeTask(NetTask task) {
        for (NetTask t : tasks) {
            if (t.sameKeyAs(task)) {
                tasks.remove(t);
                break;
            }
        }
    }
}
