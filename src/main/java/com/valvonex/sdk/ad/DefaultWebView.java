/*
 * Builds a WebView for ad content. The private constructor applies layout, WebSettings and
 * rendering choices. The static create factory is the only way to get one, and it chooses which
 * Context the view is built on.
 */
package com.valvonex.sdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import ads.util.AdConfig;

/**
 * A WebView preconfigured for showing ads.
 */
public class DefaultWebView extends WebView {

    private DefaultWebView(final Context context) {
        super(context);
        // Fills its parent and centers in it; these rules only take effect when the parent is a
        // RelativeLayout.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        getSettings().setJavaScriptEnabled(true);
        // Each setting guarded by SDK_INT below is only called on API levels where that method
        // exists, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 17) {
            getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCacheEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            getSettings().setAllowUniversalAccessFromFileURLs(false);
            getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // ARGB value with zero alpha, so the view is transparent and the host layout shows through
        // until content draws.
        setBackgroundColor(0x00000000);

        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // This switch is static and covers every WebView in the process; it is on when
            // AdConfig's log level is 1 or higher.
            setWebContentsDebuggingEnabled(AdConfig.getLogLevel() >= 1);
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setWebChromeClient(new WebChromeClient());

        if (android.os.Build.VERSION.SDK_INT < 19) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        // true also deletes disk-cached files, matching the LOAD_NO_CACHE mode set above.
        clearCache(true);

    }

    public static DefaultWebView create(final Context context) throws Exception {
        // On API 21-25 the WebView is built on a context with a fresh Configuration.
        if (android.os.Build.VERSION.SDK_INT >= 21 && android.os.Build.VERSION.SDK_INT <= 25) {
            return new DefaultWebView(context.createConfigurationContext(new Configuration()));
        } else {
            return new DefaultWebView(context);
        }
    }
}
