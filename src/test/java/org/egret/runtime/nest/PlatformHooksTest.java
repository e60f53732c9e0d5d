/*
 * Exercises two host-facing hooks. First, sharing support is reported through the host's
 * NestCallback. Second, EgretUser's login page opens in a dialog. The login helper sets the
 * open-API version, builds an activity and runs init. It then pulls the WebView out of the newest
 * dialog and checks that JavaScript is on and that the user object is bound as the page bridge. It
 * returns the loaded URL for comparison.
 */
package org.egret.runtime.nest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.egret.egretframeworknative.NestCallback;
import org.egret.egretframeworknative.engine.GameOptions;
import org.egret.runtime.nest.egret.EgretUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformHooksTest {
    /**
     * The scheme is left off so that each case can prepend the scheme it expects.
     */
    private static final String LOGIN = "://portal.example/runtime_demo/sdk/v3/login.html?platInfo=YOUR_PLAT_INFO";

    @Test
    public void shareQueryAnswersTheHostCallback() {
        NestCallback callback = new NestCallback();
        new NestShareImpl().share(callback);
        // After share the result is still null; only isSupport answers, with status and share both
        // "0".
        assertNull(callback.result);
        new NestShareImpl().isSupport(callback);
        assertEquals("{\"status\":\"0\",\"share\":\"0\"}", callback.result);
    }

    private String openLogin(String openApiVersion) {
        // A null version is stored as given, so the first case runs with the option reading as
        // null.
        GameOptions.getInstance().setOption("egret_open_api_version", openApiVersion);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EgretUser user = new EgretUser(activity);
        user.init(null);

        // This works only if init has already shown its dialog before it returns, since the latest
        // dialog is taken.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // setContentView places the WebView as the first child of the dialog's content frame.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // assertSame requires that the EgretUser instance itself is bound under
        // egret_runtime_context, so page script using that name reaches this object.
        assertSame(user, shadowOf(webView).getJavascriptInterface("egret_runtime_context"));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void loginPageIsHttpsForEveryOpenApiVersion() {
        // The URL must be the same https page whether the option is unset, "5" or "6".
        assertEquals("https" + LOGIN, openLogin(null));
        assertEquals("https" + LOGIN, openLogin("5"));
        assertEquals("https" + LOGIN, openLogin("6"));
    }
}
