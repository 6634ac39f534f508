/*
 * Relay activity that rebuilds an Intent from string extras and starts it: an action, a data URI
 * and a JSON map of typed extras. It refuses when any activity the intent resolves to belongs to
 * this app. After launching, it stays behind the launched activity; when the user comes back, it
 * reports the finish for its requestId and closes. Any exception while building or starting the
 * intent closes it at once.
 */
package com.valvonex.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.AdEventDispatcher;

import org.json.JSONObject;

import ads.util.Logger;

public class MraidHelperActivity extends Activity {
    private static final String LOG_TAG = "MraidHelperActivity";

    /**
     * Stays false until the first onResume, so that only a later resume closes the activity.
     */
    private AtomicBoolean finishOnResume = new AtomicBoolean(false);
    private String requestId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestId = getIntent().getStringExtra("requestId");

        String action = getIntent().getStringExtra("action");
        String data = getIntent().getStringExtra("data");
        String extras = getIntent().getStringExtra("extras");

        Logger.warn(LOG_TAG, "Starting activity with intent action=" + action + ", data=" + data + ", and extras=" + extras);

        try {
            Intent intent = new Intent(action);
            intent.setData(Uri.parse(data));

            // Each extra is expected to be an object with "type" and "value". For example,
            // {"n":{"type":"Integer","value":3}} puts the int 3 under "n". Keys whose value is not
            // a JSON object are skipped by the null check below.
            JSONObject parsedExtras = new JSONObject(extras);

            for (Iterator<String> i = parsedExtras.keys(); i.hasNext(); ) {
                String key = i.next();

                JSONObject value = parsedExtras.optJSONObject(key);

                if (value != null) {
                    if ("Boolean".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optBoolean("value"));
                    }
                    else if ("Integer".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optInt("value"));
                    }
                    else if ("Long".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optLong("value"));
                    }
                    else if ("Float".equals(value.opt("type")) || "Double".equals(value.opt("type"))) {
                        // Float and Double both end up as a double extra.
                        intent.putExtra(key, value.optDouble("value"));
                    }
                    else if ("String".equals(value.opt("type"))) {
                        intent.putExtra(key, value.optString("value"));
                    }
                    else {
                        // Any other type is stored as the value's string form, or as null when
                        // "value" is absent.
                        intent.putExtra(key, value.opt("value") != null ? value.opt("value").toString() : null);
                    }
                }
            }

            if (resolvesToOwnPackage(intent)) {
                Logger.warn(LOG_TAG, "Not starting activity because intent resolves within this application");
                finish();
                return;
            }

            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    private boolean resolvesToOwnPackage(Intent intent) {
        // Checks every resolving activity, not only the default one, so a single match in this
        // package is enough to block the launch.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo != null && getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume follows onCreate. The next one means the user has returned from the
        // launched activity.
        if (!finishOnResume.get()) {
            finishOnResume.set(true);
        }
        else {
            if (finishOnResume.get()) {
                AdEventDispatcher.dispatchHelperActivityFinished(requestId);
                finish();
            }
        }
    }
}
