package org.egret.egretframeworknative.plugin.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

/**
 * Stand-in for the engine host's WebChromeClient.
 */
public class WebChromeClientImpl extends WebChromeClient {

    public WebChromeClientImpl(Context context) {
    }
}
