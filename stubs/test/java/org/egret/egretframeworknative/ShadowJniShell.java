package org.egret.egretframeworknative;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.runtime.net.JniShell;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the engine's native library: the bodies of JniShell's native callbacks, as a Robolectric shadow.
 * Each call is recorded in {@link #calls} and printed, so that the example and the tests see what the engine is told.
 */
@Implements(JniShell.class)
public class ShadowJniShell {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void record(String call) {
        calls.add(call);
        System.out.println("engine <- " + call);
    }

    // 等待引擎收到以其中一个 prefix 开头的回调
    public static void await(String... prefixes) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (calls.stream().anyMatch(call -> Arrays.stream(prefixes).anyMatch(call::startsWith))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("engine was not told " + Arrays.toString(prefixes) + ": " + calls);
    }

    @Implementation
    protected static void progressCallback(int requestID, int current, int max) {
        record("progress " + requestID + " " + current + "/" + max);
    }

    @Implementation
    protected static void responseHeaderCallback(int requestID, String headerJson) {
        record("headers " + requestID + " " + headerJson);
    }

    @Implementation
    protected static void requestCallback(int requestID, int error, String data) {
        record("request " + requestID + " " + error + " " + data);
    }

    @Implementation
    protected static void requestBinaryCallback(int requestID, int error, byte[] data) {
        record("binary " + requestID + " " + error + " " + Arrays.toString(data));
    }

    @Implementation
    protected static void downloadCallback(int requestID, int result) {
        record("download " + requestID + " " + result);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }
}
