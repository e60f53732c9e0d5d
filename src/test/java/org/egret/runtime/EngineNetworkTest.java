/*
 * Calls JniShell the way the engine does, against a local server. /text records the POST body and
 * the X-Game header, /bin blocks until release completes, and hits counts every request that
 * reached either handler. Tests then expect lines from ShadowJniShell such as "request 1 0 hello".
 */
package org.egret.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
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
    private static final byte[] FILE = "game asset".getBytes();
    /**
     * The hash that downloads of FILE are expected to pass; it is also given in lower case, which
     * equalsIgnoreCase accepts.
     */
    private static final String MD5 = "AF35B0BD6456A47E8B1F2984E7C7D061";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * /bin handlers wait on join until a test completes this, so several downloads can be queued
     * before any of them finishes.
     */
    private final CompletableFuture<Void> release = new CompletableFuture<>();
    /**
     * volatile because a server thread writes it and the test thread reads it.
     */
    private volatile String posted;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.createContext("/text", exchange -> {
            hits.incrementAndGet();
            posted = new String(exchange.getRequestBody().readAllBytes()) + " " + exchange.getRequestHeaders().getFirst("X-Game");
            LocalServer.reply(exchange, 200, "text/plain", "hello".getBytes());
        });
        server.createContext("/bin", exchange -> {
            hits.incrementAndGet();
            release.join();
            LocalServer.reply(exchange, 200, "image/png", FILE);
        });
        // A timeout of -1 makes isAccessible skip the network unless a test swaps in another
        // context.
        k.a("net_context", new NetContext(-1));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return LocalServer.url(server, path);
    }

    @Test
    public void requestAnswersHeadersAndBody() throws Exception {
        release.complete(null);
        JniShell.request(1, "GET", url("/text"), null, null);
        ShadowJniShell.await("request 1 0 hello");
        ShadowJniShell.await("headers 1 {");
        // The JDK server sends the header as "Content-length", and a 5-byte body gives one 5/5
        // progress line.
        assertTrue(ShadowJniShell.calls.toString().contains("\"Content-length\":\"5\""));
        ShadowJniShell.await("progress 1 5/5");

        // The handler joins the posted body and the X-Game header with a space.
        JniShell.request(2, "POST", url("/text"), "score=10", "{\"X-Game\":\"egret\"}".getBytes());
        ShadowJniShell.await("request 2 0 hello");
        assertEquals("score=10 egret", posted);

        // An image/png body requested with the extra true argument comes back as a binary line
        // listing FILE's bytes.
        JniShell.request(3, "GET", url("/bin"), null, null, true);
        ShadowJniShell.await("binary 3 0 " + Arrays.toString(FILE));
    }

    @Test
    public void requestFailuresReachTheEngine() throws Exception {
        // A 404 reports that status; after the server stops, the connection error reports -1.
        JniShell.request(4, "GET", url("/missing"), null, null);
        ShadowJniShell.await("request 4 404 ");
        server.stop(0);
        JniShell.request(5, "GET", url("/text"), null, null);
        ShadowJniShell.await("request 5 -1 ");
    }

    @Test
    public void downloadOfTheSameFileSharesOneTransfer() throws Exception {
        File file = new File(folder.getRoot(), "res/asset.bin");
        // Both ids ask for the same file while /bin is blocked; the test expects one server hit,
        // two successes, and progress for id 11 as well.
        JniShell.download(10, url("/bin"), file.getPath(), MD5);
        JniShell.download(11, url("/bin"), file.getPath(), MD5);
        release.complete(null);
        ShadowJniShell.await("download 10 0");
        ShadowJniShell.await("download 11 0");
        ShadowJniShell.await("progress 11 10/10");
        assertEquals(1, hits.get());
        assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadWithAWrongHashFailsAndCanBeMadeAgain() throws Exception {
        release.complete(null);
        File file = new File(folder.getRoot(), "asset.bin");
        // A wrong hash reports -1 and deletes the file; a retry with the right hash downloads
        // again, giving two hits in total.
        JniShell.download(20, url("/bin"), file.getPath(), "0123456789abcdef0123456789abcdef");
        ShadowJniShell.await("download 20 -1");
        assertFalse(file.exists());
        JniShell.download(21, url("/bin"), file.getPath(), MD5.toLowerCase());
        ShadowJniShell.await("download 21 0");
        assertEquals(2, hits.get());
    }

    @Test
    public void isAccessibleFollowsTimeoutAndStatus() {
        // Timeout -1 answers true with no hit. With 2000 a real request is made, and a 404 or a
        // stopped server gives false.
        assertTrue(JniShell.isAccessible(url("/text")));
        assertEquals(0, hits.get());
        k.a("net_context", new NetContext(2000));
        assertTrue(JniShell.isAccessible(url("/text")));
        assertEquals(1, hits.get());
        assertFalse(JniShell.isAccessible(url("/missing")));
        server.stop(0);
        assertFalse(JniShell.isAccessible(url("/text")));
    }
}
