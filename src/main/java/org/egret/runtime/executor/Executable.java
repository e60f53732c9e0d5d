/*
 * Contract for work that is handed an Executor to run on.
 */
package org.egret.runtime.executor;

public interface Executable {
    void execute(Executor executor);
}
