/*
 * Holds one test that captures the app's first screen after a timed run of the main looper, whose
 * length comes from launch.seconds, 3 seconds by default. Native graphics mode is what makes
 * drawing the decor view give real pixels.
 */
package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvivia.songflip.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import util.ToastUtil;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start on this machine: Robolectric is the Android host. It creates the app, starts the
 * stand-in music server (stubs/server), launches MainActivity, runs its main looper, and writes the screen to target/screen.png and the texts it
 * shows to target/screen.txt. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        StandInServer.start(ToastUtil.getProviderName());
        // visible() attaches the window so the decor view is laid out; without a size,
        // createBitmap would reject a zero width or height.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs everything due within that span of looper time, including delayed posts, before the
        // capture.
        ShadowLooper.idleMainLooper(Long.getLong("launch.seconds", 3), java.util.concurrent.TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create the target directory; it must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(Paths.get("target/screen.txt"), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print("Screen texts:\n" + texts);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty texts only, one per line, in depth-first tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
