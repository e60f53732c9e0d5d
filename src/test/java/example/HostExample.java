/*
 * Runs the engine's network and user calls, then the game's pay page, in a single Robolectric run,
 * printing results instead of asserting them. By default the url points at a local file server
 * that serves "hello".
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.pay.PayListener;
import com.dalreno.sdk.pay.PayVqsActivity;
import com.dalreno.sdk.utils.ViewUtils;
import com.dalreno.server.SdkServer;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.egret.egretframeworknative.NestCallback;
import org.egret.egretframeworknative.ShadowJniShell;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.egretframeworknative.k;
import org.egret.runtime.LocalServer;
import org.egret.runtime.nest.NestShareImpl;
import org.egret.runtime.nest.egret.EgretUser;
import org.egret.runtime.net.JniShell;
import org.egret.runtime.net.NetContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * 示例（不是测试）：扮演引擎和游戏两个宿主，打印返回的内容。
 * mvn -q test -Dtest=HostExample [-Durl=...] [-Dopen_api_version=5]
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // 引擎：注册网络上下文，请求、下载、检查 url（默认是本机提供的文件）
        HttpServer files = LocalServer.start();
        // A fixed five-byte text body means the example needs no outside network by default.
        files.createContext("/hello.txt", exchange -> LocalServer.reply(exchange, 200, "text/plain", "hello".getBytes()));
        String url = System.getProperty("url", LocalServer.url(files, "/hello.txt"));
        // A timeout of 3000 makes isAccessible actually contact the url.
        k.a("net_context", new NetContext(3000));
        JniShell.request(1, "GET", url, null, null);
        // Accepts either a text or a binary answer for id 1, since a custom url may return either.
        ShadowJniShell.await("request 1 ", "binary 1 ");
        // An empty hash key means Downloader skips the MD5 check.
        JniShell.download(2, url, Files.createTempDirectory("download") + "/file", "");
        ShadowJniShell.await("download 2 ");
        System.out.println("isAccessible: " + JniShell.isAccessible(url));

        new NestShareImpl().isSupport(new NestCallback());
        // Without -Dopen_api_version, getProperty returns null and null is set.
        GameOptions.getInstance().setOption("egret_open_api_version", System.getProperty("open_api_version"));
        new EgretUser(Robolectric.buildActivity(Activity.class).setup().get()).init(null);
        // Takes the first child of the latest dialog's content to be a WebView and prints its last
        // loaded url.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        System.out.println("login page: " + shadowOf((android.webkit.WebView) content.getChildAt(0)).getLastLoadedUrl());

        // 游戏：SDK 服务器替身，打印的支付回调，打开支付页面
        SdkServer sdk = SdkServer.fromDataFile();
        sdk.pointProxyHere();
        VqsManager.getInstance().setPayListener((PayListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PayListener.class}, (proxy, method, args) -> {
                    System.out.println("pay listener: " + method.getName() + " " + args[0]);
                    return null;
                }));
        PayVqsActivity pay = Robolectric.buildActivity(PayVqsActivity.class).setup().get();
        TextView service = (TextView) ViewUtils.find(pay, "id", "vqs_vqspay_activity_service_tv");
        // Polls up to 100 times, every 50 ms, for about 5 s in all, until the customer service
        // text arrives.
        for (int i = 0; i < 100 && service.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("customer service: " + service.getText());
        // Back closes the page and sends PayCancel to the printing listener before both servers
        // stop.
        pay.onBackPressed();
        sdk.stop();
        files.stop(0);
    }
}
