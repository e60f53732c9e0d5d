package org.egret.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.egret.egretframeworknative.ShadowJniShell;
import org.egret.egretframeworknative.k;
import org.egret.runtime.net.JniShell;
import org.egret.runtime.net.NetContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 以引擎的方式调用 JniShell，从原生回调替身读取引擎收到的内容
@RunWith(RobolectricTestRunner.class)
public class EngineNetworkTest {
    private static final byte[] FILE = "game asset".getBytes(StandardCharsets.UTF_8);
    private static final String FILE_MD5 = "AF35B0BD6456A47E8B1F2984E7C7D061";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile String postedBody;
    private volatile String postedHeader;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.createContext("/text", exchange -> {
            hits.incrementAndGet();
            LocalServer.reply(exchange, 200, "text/plain; charset=utf-8", "hello".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/echo", exchange -> {
            postedBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            postedHeader = exchange.getRequestHeaders().getFirst("X-Game");
            LocalServer.reply(exchange, 200, "application/json", "{\"ok\":1}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/bin", exchange -> LocalServer.reply(exchange, 200, "image/png", new byte[] {1, 2, 3}));
        server.createContext("/asset", exchange -> {
            hits.incrementAndGet();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            LocalServer.reply(exchange, 200, "application/octet-stream", FILE);
        });
        k.a("net_context", new NetContext(-1));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return LocalServer.url(server, path);
    }

    private static String awaitCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (String call : ShadowJniShell.calls) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("engine was not told " + prefix + ": " + ShadowJniShell.calls);
    }

    @Test
    public void requestAnswersHeadersTextAndBinaryBodies() throws Exception {
        JniShell.request(1, "GET", url("/text"), null, null);
        assertEquals("request 1 0 hello", awaitCall("request 1 "));
        assertTrue(awaitCall("headers 1 ").contains("\"Content-length\":\"5\""));
        assertEquals("progress 1 5/5", awaitCall("progress 1 "));

        JniShell.request(2, "POST", url("/echo"), "score=10", "{\"X-Game\":\"egret\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("request 2 0 {\"ok\":1}", awaitCall("request 2 "));
        assertEquals("score=10", postedBody);
        assertEquals("egret", postedHeader);

        JniShell.request(3, "GET", url("/bin"), null, null, true);
        assertEquals("binary 3 0 [1, 2, 3]", awaitCall("binary 3 "));
    }

    @Test
    public void requestFailuresReachTheEngine() throws Exception {
        JniShell.request(4, "GET", url("/missing"), null, null);
        assertTrue(awaitCall("request 4 ").startsWith("request 4 404 "));

        server.stop(0);
        JniShell.request(5, "GET", url("/text"), null, null);
        assertTrue(awaitCall("request 5 ").startsWith("request 5 -1 "));
    }

    @Test
    public void downloadOfTheSameFileSharesOneTransfer() throws Exception {
        File file = new File(folder.getRoot(), "res/asset.bin");
        JniShell.download(10, url("/asset"), file.getPath(), FILE_MD5);
        JniShell.download(11, url("/asset"), file.getPath(), FILE_MD5);
        release.countDown();

        assertEquals("download 10 0", awaitCall("download 10 "));
        assertEquals("download 11 0", awaitCall("download 11 "));
        assertEquals(1, hits.get());
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
        awaitCall("progress 11 " + FILE.length);
    }

    @Test
    public void downloadWithAWrongHashFailsAndCanBeMadeAgain() throws Exception {
        release.countDown();
        File file = new File(folder.getRoot(), "asset.bin");
        JniShell.download(20, url("/asset"), file.getPath(), "0123456789abcdef0123456789abcdef");
        assertEquals("download 20 -1", awaitCall("download 20 "));
        assertFalse(file.exists());

        JniShell.download(21, url("/asset"), file.getPath(), FILE_MD5.toLowerCase());
        assertEquals("download 21 0", awaitCall("download 21 "));
        assertEquals(2, hits.get());
    }

    @Test
    public void isAccessibleFollowsTimeoutAndStatus() {
        assertTrue(JniShell.isAccessible(url("/text")));
        assertEquals(0, hits.get());

        k.a("net_context", new NetContext(2000));
        assertTrue(JniShell.isAccessible(url("/text")));
        assertEquals(1, hits.get());
        assertFalse(JniShell.isAccessible(url("/missing")));
    }
}
