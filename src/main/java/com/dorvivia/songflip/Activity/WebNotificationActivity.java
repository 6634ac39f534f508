/*
 * Displays a web page whose address comes from the launching intent's url extra, with a loading
 * overlay that hides when the page finishes and a banner ad loaded from a remote config unit id.
 * Requests for Play Store app detail pages are redirected to the store app through a market URI.
 * Back presses do nothing, so the close button is the only exit offered here; the allowClose extra
 * can hide it. Closing marks the shared app state ready and stores a per-announcement flag in
 * preferences before finishing.
 */
package com.dorvivia.songflip.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import binding.ActivityWebNotificationBinding;
import app.core.AppState;
import app.core.CrashReporter;

public class WebNotificationActivity extends FragmentActivity {
    private ActivityWebNotificationBinding binding;

    /**
     * Attached to the web view in onCreate, so it sees each resource load and each finished page.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            if (url.contains("play.google.com/store/apps/details")) {
                // Takes the text after the first id= up to the next ampersand, so a link ending in
                // id=a.b&hl=en yields a.b.
                String appId = url.split("id=")[1].split("&")[0];
                if (appId.length() > 0) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
                    } catch (ActivityNotFoundException e) {
                        CrashReporter.logException(e); // No app can handle market:// links.
                        super.onLoadResource(view, url);
                    }
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading overlay once a page has finished loading.
            binding.loadingLayout.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityWebNotificationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.progressBar.setIndeterminate(true);
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.setWebViewClient(webViewClient);

        String url = getIntent().getStringExtra("url");
        binding.webView.loadUrl(url);

        boolean allowClose = getIntent().getBooleanExtra("allowClose", true);
        if (!allowClose) {
            binding.closeButton.setVisibility(View.GONE);
        }

        String mopubBannerId = AppState.getInstance().remoteConfig.getString("mopubBannerId");
        binding.bannerView.setAdUnitId(mopubBannerId);
        binding.bannerView.loadAd();

        binding.closeButton.setOnClickListener(this::onDismissClicked);
    }

    private void onDismissClicked(View v) {
        dismiss();
    }

    /**
     * Can be called from outside the close button handler. It sets the ready flag, writes true
     * under the key that getAnnouncementKey builds from the intent's key extra, applies the
     * editor, and then finishes.
     */
    public void dismiss() {
        AppState.getInstance().ready = true;
        AppState.getInstance().prefsEditor.putBoolean(AppState.getInstance().getAnnouncementKey(getIntent().getStringExtra("key")), true);
        AppState.getInstance().prefsEditor.apply();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
