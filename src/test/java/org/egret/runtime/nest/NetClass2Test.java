package org.egret.runtime.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.egret.runtime.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetClass2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private final NetClass2 net = new NetClass2();
    private final List<String> heard = new ArrayList<>();
    private final NetClass2.OnNetListener listener = new NetClass2.OnNetListener() {
        @Override
        public void onError(String error) {
            heard.add("error " + error);
        }

        @Override
        public void onProgress(int current, int total) {
            heard.add("progress " + current + "/" + total);
        }

        @Override
        public void onSuccess(String result) {
            heard.add("success " + result);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // 回显请求方法和请求体
        server.createContext("/echo", exchange -> LocalServer.reply(exchange, 200, "text/plain",
                (exchange.getRequestMethod() + ":" + new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getAndPostRequestsAnswer() {
        String url = LocalServer.url(server, "/echo");
        assertEquals("GET:", net.getRequest(url));
        assertEquals("POST:id=7", net.postRequest(url, "id=7"));

        net.postRequest(url, "id=8", listener);
        net.getRequest(url, listener);
        assertEquals(List.of("progress 9/9", "success POST:id=8", "progress 4/4", "success GET:"), heard);
    }

    @Test
    public void responseIsWrittenToAFile() throws Exception {
        File file = folder.newFile();
        net.writeResponseToFile(LocalServer.url(server, "/echo"), file, listener);
        assertEquals("GET:", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(List.of("progress 4/4", "success null"), heard);
    }

    @Test
    public void errorsReachTheListener() {
        net.getRequest(LocalServer.url(server, "/missing"), listener);
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("error EgretNet2:error 2101::"));
        assertTrue(heard.get(0).endsWith("/missing: 404"));
        assertNull(net.getRequest(null));
    }
}
