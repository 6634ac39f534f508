/*
 * Shows a settings web page, whose address comes from remote config, inside a WebView. The toolbar
 * title follows the loaded page, and a progress bar stays visible while a page loads. onCreate
 * adds a gdpr query flag when ads are shown and consent is required. Page scripts can open the
 * consent form held by ConsentManager through the bridge. Back and up both step through the
 * WebView history before the activity closes.
 */
package com.dorvivia.songflip.Activity

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import app.core.AppState
import app.core.ConsentManager
import app.core.RemoteConfigManager
import databinding.SettingsBinding
import logging.Logger

class SettingsActivity : AppCompatActivity() {
    private lateinit var binding: SettingsBinding

    //--------------------------------
    // Lifecycles
    //--------------------------------

    override fun onSupportNavigateUp(): Boolean {
        // Up is sent through onBackPressed so the toolbar arrow walks back through WebView history
        // just like the back key does.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        binding.webView.settings.javaScriptEnabled = true
        // Page JavaScript reaches ConsentBridge as the global "Android". Only its
        // @JavascriptInterface method can be called from the page.
        binding.webView.addJavascriptInterface(ConsentBridge(this), "Android")

        binding.webView.webViewClient =
            object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    binding.titleText.text = view?.title
                    binding.progressBar.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    binding.progressBar.visibility = View.VISIBLE
                }
            }

        var settingsUrl: String = RemoteConfigManager.getValue("settingsUrl").asString()
        // A null consentInfo gives a null status, which is not equal to NOT_REQUIRED, so the flag
        // is also added before consent info exists.
        if (!AppState.getInstance().isAdsHidden &&
            (
                ConsentManager.consentInfo?.consentStatus !=
                    ConsentInformation.ConsentStatus.NOT_REQUIRED
            )
        ) {
            settingsUrl += "?gdpr=true"
        }

        Logger.log("SETTINGS URL: $settingsUrl")

        binding.webView.loadUrl(settingsUrl)
    }

    inner class ConsentBridge(private val activity: Activity) {
        @JavascriptInterface
        fun showConsentForm() {
            // WebView calls interface methods on a background thread, not the main thread, so
            // showing the form is moved onto the UI thread.
            runOnUiThread { showConsentFormOnUi() }
        }

        private fun showConsentFormOnUi() {
            val consentForm = ConsentManager.consentForm
            // When ConsentManager holds no form, the safe call skips this and nothing is shown.
            consentForm?.show(
                activity,
            ) { error ->
                onConsentDismissed(error)
            }
        }

        private fun onConsentDismissed(error: FormError?) {
            // Nothing to do once the form is closed
        }
    }
}
