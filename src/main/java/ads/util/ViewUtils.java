/*
 * Static helpers for Android views and WebViews: measuring and fitting views to the screen,
 * finding a view's rectangle or the Activity content view, tearing down and scripting WebViews,
 * and moving work onto the main thread, plus text helpers for assets, process output, random IDs
 * and AES-to-Base64. No state is shared; each method reads what it needs from its arguments.
 * evaluateJsWithTimeout and runOnUiThread post work to a Handler on the main Looper and may block
 * a background caller until it finishes or times out. Most failures are logged and become null, an
 * empty string or a default value.
 */
package ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.NetworkSecurityPolicy;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.platform.EngineType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ViewUtils {
    /**
     * destroy is called last because the WebView must not be used afterwards; callers must drop
     * their reference, and a null webView throws on the first call.
     */
    public static void destroyWebView(WebView webView) {
        webView.clearHistory();
        webView.clearCache(true);
        webView.onPause();
        webView.removeAllViews();
        webView.destroyDrawingCache();
        webView.destroy();
    }

    /**
     * Scales by display density and rounds, e.g. 16 dp at density 2.75 is 44.0, so 44.
     */
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static String encryptAes(String plaintext, String key) {
        try {
            // Arrays.copyOf zero-pads or cuts the UTF-8 key bytes to exactly 16, so a 5-byte key
            // is padded and a 20-byte key keeps only its first 16 bytes.
            SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
            // Base64.DEFAULT inserts line breaks and a trailing newline; any exception, including
            // from a null argument, returns null.
            return Base64.encodeToString(cipherText, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.error("Util", "Error encrypting string: " + e.toString());
            return null;
        }
    }

    /**
     * Collects the process's standard output with a newline after each line, so lines "a" and "b"
     * give "a\nb\n"; a null or empty command, or any failure while starting or reading, gives "".
     */
    public static String runSystemCommand(String... command) {
        if (null == command || command.length == 0) {
            return "";
        }

        BufferedReader in = null;
        StringBuilder result = new StringBuilder();

        try {
            ProcessBuilder builder = new ProcessBuilder(command);
            Process process = builder.start();
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = in.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
        } catch (Exception ex) {
            Logger.error("Util", "Exception executing system command: '"
                    + TextUtils.join(" ", command)
                    + "': " + ex);
            return "";
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    /**
     * Non-Activity or null contexts give null, as does a content view that is not a ViewGroup.
     */
    public static ViewGroup getActivityContentView(Context context) {
        if (null != context && context instanceof Activity) {
            Activity activity = (Activity) context;
            View decorView = activity.getWindow().getDecorView();
            View tmp = decorView.findViewById(android.R.id.content);
            if (tmp instanceof ViewGroup) {
                return (ViewGroup) tmp;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * The drawing rect is in the view's own coordinates and is shifted into group's; view must be
     * a descendant of group or the framework throws IllegalArgumentException.
     */
    public static Rect getRectInGroup(ViewGroup group, View view) throws Exception {
        Rect rect = new Rect();
        view.getDrawingRect(rect);
        group.offsetDescendantRectToMyCoords(view, rect);
        return rect;
    }

    /**
     * Calls a static no-argument getPlatform on a class found by name through reflection; a
     * missing class or any failure, including a result of another type, gives EngineType.NATIVE,
     * while a null result is returned as null.
     */
    public static EngineType getPlatform() {
        EngineType ret = null;
        try {
            Class bridgeClass = Class.forName("com.valvonex.sdk.platformplugin.ValvonexSdkBridge");
            Method platformMethod = bridgeClass.getMethod("getPlatform");
            Object pair = platformMethod.invoke(null);
            if (null != pair) {
                ret = (EngineType) pair;
            }
        } catch (ClassNotFoundException ex) {
            // Native platform, we don't have a sdk-bridge for it
            ret = EngineType.NATIVE;
        } catch (Exception ex) {
            Logger.debug("Util", "Exception getting platform info: " + ex.toString());
            ret = EngineType.NATIVE;
        }
        return ret;
    }

    public static String randomString(int length) {
        String charset = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        // nextInt(62) matches the 62-character charset, so every index is valid; a length of zero
        // or less gives "".
        Random rand = new Random(System.nanoTime());

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int rand_index = rand.nextInt(62);
            result.append(charset.charAt(rand_index));
        }

        return result.toString();
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * NetworkSecurityPolicy exists only from API 23, so earlier releases report cleartext as
     * permitted.
     */
    public static boolean isCleartextPermitted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
        } else {
            return true;
        }
    }

    /**
     * Changes the existing LayoutParams object to the largest size with the same ratio that fits
     * the screen; without LayoutParams nothing happens.
     */
    public static void fitViewToScreen(Context context, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            return;
        }

        int screenWidth = getScreenWidth(context);
        int screenHeight = getScreenHeight(context);
        // Example: a 320x50 view on a 1080x1920 screen has ratio 6.4 against 0.5625, so width
        // becomes 1080 and height round(168.75) = 169.
        float adRatio = (float) params.width / params.height;
        float screenRatio = (float) screenWidth / screenHeight;

        if (adRatio > screenRatio) {
            // Ad's width should be the same as screen width
            params.width = screenWidth;
            params.height = Math.round(params.width / adRatio);
        } else {
            // Ad's height should be the same as screen height
            params.height = screenHeight;
            // A 300x600 view has ratio 0.5, not above 0.5625, so height becomes 1920 and width
            // 960.
            params.width = Math.round(params.height * adRatio);
        }
    }

    /**
     * Two nulls or the same reference are equal; a null obj1 against a non-null obj2 is not;
     * otherwise obj1.equals decides.
     */
    public static boolean equalsSafe(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        } else {
            return null != obj1 && obj1.equals(obj2);
        }
    }

    /**
     * Uses the platform default charset and adds a newline after every line, the last included;
     * returns null if the asset can't be opened or read.
     */
    public static String readAsset(Context context, String asset) {
        BufferedReader inputStream = null;

        try {
            StringBuilder builder = new StringBuilder();
            AssetManager assetMan = context.getAssets();
            inputStream = new BufferedReader(new InputStreamReader(assetMan.open(asset)));
            String line;
            while ((line = inputStream.readLine()) != null) {
                builder.append(line);
                builder.append("\n");
            }
            return builder.toString();
        } catch (Exception ex) {
            Logger.error("Util", "Exception reading asset: " + ex.toString());
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    Logger.error("Util", "Exception closing asset: " + ex.toString());
                }
            }
        }
    }

    public static void evaluateJs(final WebView webView, String js) {
        evaluateJsWithTimeout(webView, js, null);
    }

    /**
     * On the main thread the script runs at once; elsewhere it is wrapped in a FutureTask and
     * posted to the main Looper, since WebView calls belong on the UI thread.
     */
    public static void evaluateJsWithTimeout(final WebView webView, final String js, Long timeoutMillis) {
        if (null == webView) {
            return;
        }

        // A positive timeout forces loadUrl even on KitKat and later and makes a background caller
        // wait; null, zero or negative means no waiting.
        final boolean useEvaluateJavascript = timeoutMillis == null || timeoutMillis <= 0;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && useEvaluateJavascript) {
                webView.evaluateJavascript("javascript:" + js, null);
            } else {
                webView.loadUrl("javascript:" + js);
            }
        } else {
            FutureTask<Void> task = new FutureTask<Void>(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && useEvaluateJavascript) {
                        webView.evaluateJavascript("javascript:" + js, null);
                    } else {
                        webView.loadUrl("javascript:" + js);
                    }
                    return null;
                }
            });
            new Handler(Looper.getMainLooper()).post(task);

            // If the task has not run within timeoutMillis, the timeout is only printed, and the
            // task stays posted and runs later.
            if (!useEvaluateJavascript) {
                try {
                    task.get(timeoutMillis, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * On the main thread the task runs synchronously, so get returns at once; posting and waiting
     * there would stall that thread until the timeout.
     */
    public static <T> T runOnUiThread(FutureTask<T> task, long timeoutMillis, T defaultValue) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }

        // A timeout or any exception, including one thrown by the task, yields defaultValue.
        try {
            return task.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException timeout) {
            Logger.error("Util", "Timed out running task on UI thread");
            return defaultValue;
        } catch (Exception ex) {
            Logger.error("Util", "Exception running task on UI thread: " + ex.toString());
            return defaultValue;
        }
    }
}
