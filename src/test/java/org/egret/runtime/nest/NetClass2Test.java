/*
 * Checks NetClass2 against a local HTTP server whose /echo context replies with the request
 * method, a colon and the request body. The blocking calls return that text directly. The listener
 * calls report it through a dynamic proxy that appends every callback, so a whole series of
 * callbacks is checked with one string comparison. A fresh server is started before each test and
 * stopped after it.
 */
package org.egret.runtime.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;

import org.egret.runtime.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetClass2Test {
    private final NetClass2 net = new NetClass2();
    private final StringBuilder heard = new StringBuilder();
    /**
     * Each listener call is recorded as its method name followed by Arrays.toString of its
     * arguments, for example onProgress[9, 9]; a call with no arguments gets null args and so
     * records the name plus "null".
     */
    private final NetClass2.OnNetListener listener = (NetClass2.OnNetListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {NetClass2.OnNetListener.class},
            (proxy, method, args) -> heard.append(method.getName()).append(Arrays.toString(args)));
    private HttpServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // 回显请求方法和请求体
        server.createContext("/echo", exchange -> LocalServer.reply(exchange, 200, "text/plain",
                (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes())).getBytes()));
        url = LocalServer.url(server, "/echo");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestsAnswerBlockingThroughTheListenerAndIntoAFile() throws Exception {
        assertEquals("GET:", net.getRequest(url));
        assertEquals("POST:id=7", net.postRequest(url, "id=7"));
        net.postRequest(url, "id=8", listener);
        net.getRequest(url, listener);
        File file = File.createTempFile("net", ".txt");
        net.writeResponseToFile(url, file, listener);
        // The file holds "GET:", which shows that writeResponseToFile issued a GET and wrote the
        // body to the file.
        assertEquals("GET:", Files.readString(file.toPath()));
        // Progress counts match the reply lengths: "POST:id=8" is 9 bytes and "GET:" is 4. The
        // file download reports success with null instead of the body.
        assertEquals("onProgress[9, 9]onSuccess[POST:id=8]onProgress[4, 4]onSuccess[GET:]onProgress[4, 4]onSuccess[null]",
                heard.toString());
    }

    @Test
    public void statusErrorReachesTheListener() {
        net.getRequest(LocalServer.url(server, "/missing"), listener);
        // The message argument prints what was heard on failure; .* absorbs the scheme, host and
        // port, which change with the server's port, and the pattern expects code 2101 and status
        // 404.
        assertTrue(heard.toString(), heard.toString().matches("onError\\[EgretNet2:error 2101::.*/missing: 404]"));
    }
}
