/*
 * Connects an ad's WebView JavaScript to native code in both directions. Methods marked
 * @JavascriptInterface are called by page script. Most forward to AdCallback after converting dp
 * sizes to pixels, or answer queries about the device, ad position and context, returning JSON
 * strings in dp. The notify methods run the other way, posting calls into the SDK's JavaScript
 * namespace on the main thread. The shared fields currentContext, webView and adCallback are
 * guarded by lock, follow the topmost ad activity through a listener registered under requestId,
 * and are cleared by release. startActivity records the content rows it sees created, and
 * updateContentResolver only edits rows in that record.
 */
package ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valvonex.sdk.MraidHelperActivity;

import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.core.AdFormat;

import app.platform.Bounds;

import ads.util.AdConfig;
import ads.util.DeviceInfo;
import ads.util.LocationTracker;
import ads.util.Logger;
import ads.util.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Represent bridge between web and native code
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MraidFacade {
    // Key under which this bridge's activity listeners are registered with AdEventDispatcher. It
    // is also handed to the helper activity so that activity's finish is routed back here.
    private final String requestId;
    // Fallback context restored when an ad activity is popped; release clears it.
    private Context appContext;
    // Context used for queries and dialogs: the pushed ad activity while one is on top, otherwise
    // appContext.
    private Context currentContext;
    private AdCallback adCallback;
    private WebView webView;
    // Screen density in pixels per dp, read once in the constructor and shared by toPixels and
    // toDip.
    private float pixelDensity = 1.0f;
    // Monitor guarding currentContext, appContext, webView and adCallback. JavaScript interface
    // methods run on a WebView bridge thread, while release and the activity listener can run on
    // other threads.
    private final Object lock = new Object();
    // Content rows that this ad created through startActivity, by their own URI
    private final Set<String> createdRows = ConcurrentHashMap.newKeySet();

    // All instance field initializers, including activityListener, run before this body, so the
    // listener registered at the end is never null here.
    public MraidFacade(Context context, String requestId, WebView webView, AdFormat adFormat, AdCallback adCallback) {
        this.currentContext = context;
        this.appContext = context;
        this.webView = webView;
        this.adCallback = adCallback;
        this.requestId = requestId;
        this.pixelDensity = context.getResources().getDisplayMetrics().density;
        AdEventDispatcher.addListener(requestId, activityListener);
    }

    // Tracks the ad's own activity stack. A push makes that activity the current context so sizes
    // and dialogs refer to it, and a pop falls back to the original context.
    private ActivityListener activityListener = new ActivityListener() {
        @Override
        public void onActivityStackPush(Activity activity) {
            synchronized (MraidFacade.this.lock) {
                MraidFacade.this.currentContext = activity;
            }
        }

        @Override
        public void onActivityStackPop(Activity activity) {
            synchronized (MraidFacade.this.lock) {
                MraidFacade.this.currentContext = MraidFacade.this.appContext;
            }
        }
    };

    // Runs on the main looper because WebView calls must happen on the UI thread. The JavaScript
    // guard turns the call into a no-op while the SDK namespace object is undefined. The WebView
    // is captured when the call is posted and checked for null when it runs.
    private void evaluateScript(final WebView webView, final String script) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) return;
                String js = "if (typeof valvonex.sdk !== 'undefined') { valvonex.sdk." + script + "; }";
                ViewUtils.evaluateJs(webView, js);
            }
        });
    }

    // Targets the webView field's value at the time of the call; after release that value is null
    // and the posted call does nothing.
    private void callScript(String script) {
        evaluateScript(webView, script);
    }

    // Converts dp to pixels, rounded to nearest; with density 2.0, 100 dp gives 200 px.
    private int toPixels(int dp) {
        return Math.round(dp * pixelDensity);
    }

    /**
     * Get top left corner as well as sizes of the view
     */
    private String formatRect(int x, int y, int w, int h) {
        // All four values go through toDip, so the JSON is in dp. With density 2.0, (10, 20, 200,
        // 101) px becomes x 5, y 10, width 100, height 51, since 50.5 rounds up.
        return String.format("{\"x\": %d, \"y\": %d, \"width\": %d, \"height\": %d}", toDip(x), toDip(y), toDip(w), toDip(h));
    }

    /**
     * Get size of the view
     */
    private String formatSize(int w, int h) {
        return String.format("{\"width\": %d, \"height\": %d}", toDip(w), toDip(h));
    }

    /**
     * Convert pixels to dp units
     */
    private int toDip(int pixels) {
        // Converts pixels to dp, rounded to nearest; it is the inverse of toPixels up to rounding.
        return Math.round(pixels / pixelDensity);
    }


    /*
     * Update reference to the WebView used to interact with js
     */
    public void setWebView(WebView webView) {
        // Later notify calls that use the field target this WebView; calls already posted keep the
        // one they captured.
        synchronized (this.lock) {
            MraidFacade.this.webView = webView;
        }
    }

    // Each JavaScript action like this forwards to the matching AdCallback method and does nothing
    // once release has cleared the callback.
    @JavascriptInterface
    public void collapseExpandedAd() {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.collapseAd();
            }
        }
    }

    @JavascriptInterface
    public void collapseResizedAd() {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.restoreResized();
            }
        }

    }

    @JavascriptInterface
    public void dismissAd() {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.closeAd();
            }
        }
    }

    // Closing the expanded ad goes through closeAfterDelay rather than closeAd.
    @JavascriptInterface
    public void dismissExpandedAd() {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.closeAfterDelay();
            }
        }

    }

    // Width and height arrive in dp and are converted to pixels; the url, both flags and the
    // exceptions string pass through unchanged.
    @JavascriptInterface
    public void expandAd(String url, int width, int height, boolean useCustomClose, boolean isModal, String exceptions) {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.expandAd(url, toPixels(width), toPixels(height), useCustomClose, isModal, exceptions);
            }
        }
    }

    @JavascriptInterface
    public void failAd() {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.markLoadFailed();
            }
        }
    }

    @JavascriptInterface
    public String getAdid() {
        // Not guarded by lock and independent of this bridge's state, so it still answers after
        // release.
        return DeviceInfo.getAdvertisingId();
    }

    @JavascriptInterface
    public String getAppId() {
        synchronized (this.lock) {
            // Returns an empty string once release has cleared the context.
            if (MraidFacade.this.currentContext == null) return "";
            String packageName = MraidFacade.this.currentContext.getPackageName();
            return packageName;
        }
    }

    @JavascriptInterface
    public String getCoppa() {
        return AdConfig.isCoppaApplies() ? "true" : "false";
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        // Defaults to zero bounds, so the reply is all zeros when there is no context or callback.
        Bounds position = new Bounds(0, 0, 0, 0);
        synchronized (this.lock) {
            if (MraidFacade.this.currentContext != null && MraidFacade.this.adCallback != null) {
                position = MraidFacade.this.adCallback.getAdPosition();
            }
        }
        // Bounds hold edges in pixels, turned into origin and size. For example, left 10, top 20,
        // right 110, bottom 70 give width 100 and height 50 before the dp conversion.
        return formatRect(position.getLeft(), position.getTop(), position.getRight() - position.getLeft(), position.getBottom() - position.getTop());
    }

    @JavascriptInterface
    public boolean getLimitAdTracking() {
        return DeviceInfo.isLimitAdTrackingEnabled();
    }

    @JavascriptInterface
    public String getLocation() {
        Location location = null;
        synchronized (this.lock) {
            if (MraidFacade.this.currentContext != null) {
                location = LocationTracker.getLocation(MraidFacade.this.currentContext);
            }
        }
        if (location != null) {
            // Locale.US keeps the decimal separator a dot, so the JSON parses even under locales
            // that write commas. The time field is the fix time in milliseconds as reported by
            // Location.
            String result = String.format(Locale.US, "{\"lat\":%f,\"lon\":%f,\"accuracy\":%f,\"time\":%d}", location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
            return result;
        }
        Logger.warn("MraidFacade", "Cannot get location because it has not been retrieved");
        // Script receives null when no location is available.
        return null;
    }

    @JavascriptInterface
    public String getMaxSize() {
        synchronized (this.lock) {
            if (MraidFacade.this.currentContext == null) return formatSize(0, 0);
            // Reports the current activity's content view size in dp, or a zero size when there is
            // no context or content view.
            ViewGroup contentView = ViewUtils.getActivityContentView(MraidFacade.this.currentContext);
            if (contentView == null) return formatSize(0, 0);
            return formatSize(contentView.getWidth(), contentView.getHeight());
        }
    }

    @JavascriptInterface
    public String getScreenSize() {
        synchronized (this.lock) {
            if (MraidFacade.this.currentContext == null) return formatSize(0, 0);
            return formatSize(ViewUtils.getScreenWidth(MraidFacade.this.currentContext), ViewUtils.getScreenHeight(MraidFacade.this.currentContext));
        }
    }

    @JavascriptInterface
    public boolean hasRecentUserInteraction() {
        synchronized (this.lock) {
            // Returns false once released; otherwise reports whether the callback has seen a
            // recent touch.
            return MraidFacade.this.adCallback != null && MraidFacade.this.adCallback.hasRecentTouch();
        }
    }

    @JavascriptInterface
    public boolean isAutoRotateEnabled() {
        synchronized (this.lock) {
            if (MraidFacade.this.currentContext == null) return false;
            // Reads the system auto-rotate setting with a default of 0 when absent, so only a
            // stored value of 1 reports true.
            return 1 == android.provider.Settings.System.getInt(MraidFacade.this.currentContext.getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
        }
    }

    // Clearing is posted to the UI thread and done under the lock, so guarded methods see either
    // the full state or the cleared state. Afterwards the listener is unregistered and guarded
    // methods fall back to their empty replies.
    public void release() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (MraidFacade.this.lock) {
                    AdEventDispatcher.removeListener(MraidFacade.this.requestId, MraidFacade.this.activityListener);
                    MraidFacade.this.activityListener = null;
                    MraidFacade.this.currentContext = null;
                    MraidFacade.this.appContext = null;
                    MraidFacade.this.webView = null;
                    MraidFacade.this.adCallback = null;
                }
            }
        });
    }

    // Sends the ad format name and a JavaScript object literal mapping RelativeLayout rule names
    // to the platform's constants, so script can use those rule values by name. The keys are
    // unquoted, so the literal is valid script but not strict JSON.
    public void initialize(AdFormat adFormat) {
        final int CENTER_IN_PARENT = RelativeLayout.CENTER_IN_PARENT;
        final int CENTER_HORIZONTAL = RelativeLayout.CENTER_HORIZONTAL;
        final int CENTER_VERTICAL = RelativeLayout.CENTER_VERTICAL;
        final int ALIGN_PARENT_LEFT = RelativeLayout.ALIGN_PARENT_LEFT;
        final int ALIGN_PARENT_TOP = RelativeLayout.ALIGN_PARENT_TOP;
        final int ALIGN_PARENT_RIGHT = RelativeLayout.ALIGN_PARENT_RIGHT;
        final int ALIGN_PARENT_BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;

        final String mappings = String.format("{" +
                        "CENTER_IN_PARENT: %d, " +
                        "CENTER_HORIZONTAL: %d, " +
                        "CENTER_VERTICAL: %d, " +
                        "ALIGN_PARENT_LEFT: %d, " +
                        "ALIGN_PARENT_TOP: %d, " +
                        "ALIGN_PARENT_RIGHT: %d, " +
                        "ALIGN_PARENT_BOTTOM: %d}",
                CENTER_IN_PARENT, CENTER_HORIZONTAL, CENTER_VERTICAL,
                ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT,
                ALIGN_PARENT_BOTTOM);
        // Produces a call of the form init("<format>", {CENTER_IN_PARENT: n, ...}), which
        // evaluateScript wraps in the namespace guard.
        callScript(String.format("init(\"%s\", %s)", adFormat.name(), mappings));
    }

    public void notifyAdCollapsed() {
        callScript("onAdCollapsed()");
    }

    @JavascriptInterface
    public void openUrl(String url) {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.openUrl(url);
            }
        }
    }

    public void notifyAdDismissed() {
        callScript("onAdDismissed()");
    }

    public void notifyAdExpanded() {
        // Uses the current webView field; the overload below lets a caller target a specific
        // WebView.
        notifyAdExpanded(this.webView);
    }

    /*
     * Notify Javascript about ad expanded based on specific WebView
     */
    public void notifyAdExpanded(WebView webView) {
        evaluateScript(webView, "onAdExpanded()");
    }

    @JavascriptInterface
    public boolean requestUserPermission(final String title, final String message) {
        // done signals that a button was pressed, and granted holds the answer. Both are written
        // and read under done's monitor.
        final AtomicBoolean done = new AtomicBoolean(false);
        final AtomicBoolean granted = new AtomicBoolean(false);
        final Context context = MraidFacade.this.currentContext;
        // Without a context no dialog can be built, so the request is refused immediately.
        if (context == null) return false;
        // The dialog is built and shown on the main thread while this bridge thread waits below
        // for a button press.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (done) {
                                    done.set(true);
                                    granted.set(true);
                                    done.notifyAll();
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                synchronized (done) {
                                    done.set(true);
                                    granted.set(false);
                                    done.notifyAll();
                                }
                            }
                        })
                        .show();
            }
        });
        synchronized (done) {
            // Loops so a spurious wakeup cannot end the wait early. An interrupt is printed and
            // waiting resumes, so the method returns only after Yes or No.
            while (!done.get()) {
                try {
                    done.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return granted.get();
        }
    }

    @JavascriptInterface
    public void resizeAd(int width, int height, int offsetX, int offsetY, int customOffsetX, int customOffsetY) {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                // The size and the first offset pair are converted from dp to pixels, while
                // customOffsetX and customOffsetY pass through unconverted.
                MraidFacade.this.adCallback.resizeAd(toPixels(width), toPixels(height), toPixels(offsetX), toPixels(offsetY), customOffsetX, customOffsetY);
            }
        }
    }

    // For example, a message reading bad "size" is sent as the literal "bad \"size\"".
    public void notifyAdFailedToExpand(String message) {
        // quote the message so it cannot break out of the js string literal
        callScript("onAdFailedToExpand(" + JSONObject.quote(message) + ")");
    }

    @JavascriptInterface
    public void setOrientationRules(boolean allowOrientationChange, String orientation) {
        synchronized (this.lock) {
            if (MraidFacade.this.adCallback != null) {
                MraidFacade.this.adCallback.applyOrientation(allowOrientationChange, orientation);
            }
        }
    }

    // Runs an action through the helper activity and reports whether a new row appeared under the
    // content URI given as data. The last _id before launch is compared with the last _id after
    // the helper finishes. If it is 41 before and 42 after, data/42 is recorded in createdRows and
    // "42" is returned. An unchanged or missing id returns null, as does any exception.
    @JavascriptInterface
    public String startActivity(String action, String data, String extras) {
        Logger.warn("MraidFacade", "Staring activity with action=" + action + ", data=" + data + ", extras=" + extras);

        Context context = MraidFacade.this.currentContext;
        if (context == null) {
            Logger.debug("MraidFacade", "Cannot start activity because context is null");
            return null;
        }

        try {
            Cursor cursor = context.getContentResolver().query(Uri.parse(data), null, null, null, null);
            Long lastId = null;
            // moveToLast places the cursor on the final row in the provider's order, and that
            // row's _id is taken as the newest.
            if (cursor != null && cursor.moveToLast()) {
                lastId = cursor.getLong(cursor.getColumnIndex("_id"));
            }

            Intent intent = new Intent(context, MraidHelperActivity.class);
            intent.putExtra("requestId", requestId);
            intent.putExtra("action", action);
            intent.putExtra("data", data);
            intent.putExtra("extras", extras);

            context.startActivity(intent);
            final AtomicBoolean finished = new AtomicBoolean(false);

            // A fresh listener is registered per call under the same requestId; it wakes the wait
            // below when the helper activity reports it has finished.
            AdEventDispatcher.addListener(requestId, new ActivityListener() {
                @Override
                public void onHelperActivityFinished() {
                    synchronized (finished) {
                        finished.set(true);
                        finished.notifyAll();
                    }
                }
            });

            synchronized (finished) {
                // Blocks this bridge thread until the helper finishes; interrupts are printed and
                // the wait continues.
                while (!finished.get()) {
                    try {
                        finished.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

            Cursor newRowCursor = context.getContentResolver().query(Uri.parse(data), null, null, null, null);
            Long newId = null;
            if (newRowCursor != null && newRowCursor.moveToLast()) {
                newId = newRowCursor.getLong(newRowCursor.getColumnIndex("_id"));
            }

            if (newId != null && !newId.equals(lastId)) {
                // The stored key is the full row URI built from data and the new id, which is the
                // exact string updateContentResolver later compares against.
                createdRows.add(ContentUris.withAppendedId(Uri.parse(data), newId).toString());
                return newId.toString();
            } else {
                return null;
            }
        } catch (Exception ex) {
            Logger.error("MraidFacade", "Exception starting activity: " + ex.toString());
            ex.printStackTrace();
        }

        return null;
    }

    @JavascriptInterface
    public boolean storePicture(String url) {
        Context context = MraidFacade.this.currentContext;
        // Returns false when there is no context; otherwise returns true only after the image has
        // been inserted.
        if (context == null) return false;

        try {
            Bitmap bitmap;
            // Any URL containing an http or https scheme is downloaded and decoded directly;
            // anything else is treated as a local file path.
            if (url.contains("http://") || url.contains("https://")) {
                bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
            } else {
                // Only the app's own cached files may be copied to the gallery.
                File local = new File(url.replace("file://", ""));
                // Canonical paths resolve symbolic links and .. segments. The appended separator
                // rejects sibling directories whose names merely start with the cache directory's
                // name, such as a cache2 folder beside cache.
                if (!local.getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (url.contains("file://")) {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(url.replace("file://", ""))));
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.fromFile(new File(url)));
                }
            }

            // The image is inserted with an empty title and description. Any exception from
            // download, decoding or insertion makes the method return false.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
        } catch (Exception ex) {
            Logger.debug("MraidFacade", "Unable to save image to gallery: " + ex.toString());
            return false;
        }

        return true;
    }

    @JavascriptInterface
    public boolean supports(String feature) {
        Context context = MraidFacade.this.currentContext;
        // Permission-backed features need both a context and the matching permission. inlineVideo
        // is always reported as supported, and any other name is unsupported.
        switch (feature) {
            case "calendar":
                return context != null && DeviceInfo.hasCalendarPermission(context);
            case "inlineVideo":
                return true;
            case "sms":
                return context != null && DeviceInfo.hasSmsPermission(context);
            case "storePicture":
                return context != null && DeviceInfo.hasStoragePermission(context);
            case "tel":
                return context != null && DeviceInfo.hasCallPhonePermission(context);
            default:
                return false;
        }
    }

    public void notifyAdResized() {
        callScript("onAdResized()");
    }

    public void notifyAdSizeChangedDueToDeviceRotation() {
        callScript("onAdSizeChangedDueToDeviceRotation()");
    }

    @JavascriptInterface
    public boolean updateContentResolver(String uriString, String where, String contentValues) {
        Logger.warn("MraidFacade", "Updating content resolver with uri=" + uriString + ", where=" + where + ", contentValues=" + contentValues);

        try {
            ContentValues values = new ContentValues();
            JSONObject jsonValues = new JSONObject(contentValues);

            Iterator<String> keys = jsonValues.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject valueObj = jsonValues.optJSONObject(key);
                // Members whose value is not a JSON object are skipped without error.
                if (valueObj == null) continue;

                if ("Boolean".equals(valueObj.opt("type"))) {
                    values.put(key, valueObj.optBoolean("value"));
                } else if ("Integer".equals(valueObj.opt("type"))) {
                    values.put(key, valueObj.optInt("value"));
                } else if ("Long".equals(valueObj.opt("type"))) {
                    values.put(key, valueObj.optLong("value"));
                } else if ("Float".equals(valueObj.opt("type")) || "Double".equals(valueObj.opt("type"))) {
                    values.put(key, valueObj.optDouble("value"));
                } else if ("String".equals(valueObj.opt("type"))) {
                    values.put(key, valueObj.optString("value"));
                } else {
                    // An unknown or missing type stores the value's string form, or null when the
                    // value is absent.
                    values.put(key, valueObj.opt("value") != null ? valueObj.opt("value").toString() : null);
                }
            }

            // The JSON is parsed before these checks, so malformed input returns false even when
            // the row would be refused anyway.
            Context context = MraidFacade.this.currentContext;
            if (context == null) return false;
            // Only a row that this ad created through startActivity may be changed.
            if (!createdRows.contains(uriString)) return false;

            // Uses the application context's resolver and passes where as the selection with no
            // arguments. The method returns true once update returns, whether or not any row
            // matched; exceptions other than JSONException propagate to the caller.
            context.getApplicationContext()
                    .getContentResolver()
                    .update(Uri.parse(uriString), values, where, null);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*
     * Sends exposure rectangle of the ad to js in dp units
     */
    public void notifyExposureUpdated(int x, int y, int width, int height) {
        // Pixel values are converted to dp; for example, width 300 px at density 1.5 becomes 200.
        callScript(String.format("onExposureUpdated(%d, %d, %d, %d)",
                toDip(x), toDip(y), toDip(width), toDip(height)));
    }

    /*
     * Sends data about ad position
     */
    public void notifyHostReady(int x, int y, int width, int height) {
        // Uses the current webView field; the overload below targets a given WebView.
        notifyHostReady(this.webView, x, y, width, height);
    }

    /*
     * Sends data about ad position based on specific WebView
     */
    public void notifyHostReady(WebView webView, int x, int y, int width, int height) {
        // The rect is embedded in the call as a JSON object in dp.
        evaluateScript(webView, String.format("onHostReady(%s)", formatRect(x, y, width, height)));
    }

    public void notifyVolumeChanged(Float volume) {
        // The Float is written in Java's toString form, so 0.5f gives onVolumeChanged(0.5) and
        // null gives onVolumeChanged(null).
        callScript("onVolumeChanged(" + volume + ")");
    }

    @JavascriptInterface
    public String getSdkVersion() {
        // Reported to script as a fixed string.
        return "2.1.0";
    }
}
