package org.egret.egretframeworknative.plugin.webview;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for the engine host's web view: loads a page and shows itself in a dialog.
 */
public class EgretWebView extends WebView {

    public EgretWebView(Context context) {
        super(context);
    }

    public void initWithUrl(String url) {
        loadUrl(url);
    }

    public void showDialog() {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(this);
        dialog.show();
    }
}
