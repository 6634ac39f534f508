/*
 * Shows a full-screen web page, with JavaScript enabled, whose address is read from the remote
 * config key termsUrl. Tapping the close button finishes the screen.
 */
package com.dorvivia.songflip.Activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import binding.ActivityTermsBinding;
import app.core.AppState;

public class TermsActivity extends FragmentActivity {
    private ActivityTermsBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must be inflated and set as the content view before its webView and
        // closeButton are used below.
        binding = ActivityTermsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.loadUrl(AppState.getInstance().remoteConfig.getString("termsUrl"));
        binding.closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }
}
