/*
 * Opens an EgretWebView dialog that loads a login page, with scroll bars hidden, JavaScript and
 * script-opened multiple windows enabled, and this object exposed to page scripts as
 * egret_runtime_context. The URL is chosen from the egret_open_api_version game option, loaded
 * with initWithUrl and then shown with showDialog.
 */
package org.egret.runtime.nest.egret;

import android.content.Context;
import android.webkit.WebSettings;

import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.egretframeworknative.plugin.webview.EgretWebView;
import org.egret.egretframeworknative.plugin.webview.WebChromeClientImpl;

public class EgretUser {
    /**
     * Used on every init call to build the web view and its chrome client, so each call creates a
     * new dialog.
     */
    private Context context;

    public EgretUser(Context context){
        this.context = context;
    }
    public void init(Object x) {
        EgretWebView webview = new EgretWebView(context);
        //去掉滚动条
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollbarOverlay(false);
        webview.setVerticalScrollBarEnabled(false);
        //绑定java、js桥
        webview.addJavascriptInterface(this, "egret_runtime_context");

        webview.setWebChromeClient(new WebChromeClientImpl(context));

        WebSettings webSettings = webview.getSettings();
        //js支持
        webSettings.setJavaScriptEnabled(true);
        //支持js方式打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置同一个应用内WebView可以创建多个窗口
        webSettings.setSupportMultipleWindows(true);
        //设置页面自适应
        webSettings.setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);

        // The cast throws ClassCastException if the option is stored as a non-String value.
        String open_api_version = (String)GameOptions.getInstance().getOption("egret_open_api_version");
        String url;
        // A value of "5" or "6" selects its own URL, and the later "6" check overrides the else
        // result; any other value, or a missing option, keeps the else URL. The three strings are
        // equal as written.
        if(open_api_version != null && open_api_version.equals("5")){
            url = "https://portal.example/runtime_demo/sdk/v3/login.html" + "?" + "platInfo=" + "YOUR_PLAT_INFO";
        } else {
            url = "https://portal.example/runtime_demo/sdk/v3/login.html" + "?" + "platInfo=" + "YOUR_PLAT_INFO";
        }
        if(open_api_version != null && open_api_version.equals("6")){
            url = "https://portal.example/runtime_demo/sdk/v3/login.html" + "?" + "platInfo=" + "YOUR_PLAT_INFO";
        }
        //加载需要显示的网页
        webview.initWithUrl(url);
        webview.showDialog();
    }
}
