/*
 * Static helpers that show a short toast, turn HTML into styled text, and read the provider name
 * string through the application instance.
 */
package util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.dorvivia.songflip.AppController;
import com.hypermedia.songflip.R;

/**
 * Short messages, styled text from the remote config, and the music provider's name (a setting,
 * res/values/settings.xml).
 */
public class ToastUtil {
    public static void show(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static Spanned getStyledFromHtml(String html) {
        // Null input becomes an empty string, so the result is empty styled text.
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }

    public static String getProviderName() {
        // Reads the string through AppController.getInstance(), so it needs AppController.onCreate
        // to have run.
        return AppController.getInstance().getString(R.string.provider_name);
    }
}
