/*
 * Batches visibility rectangles for one ad and forwards the changed ones to an MraidFacade every
 * 200 ms. A dispatcher listener queues incoming rects, replaces the queue with an empty rect when
 * the activity stack pops, ignores updates until the next push, and calls stop on dismissal. The
 * timer thread flushes the queue, and both sides use visibleRects as the shared lock.
 */
package ads;

import android.app.Activity;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdVisibilityTracker {

    private List<Rect> visibleRects = new ArrayList<>();
    private boolean suspended = false;
    private Timer pollTimer = new Timer();
    /**
     * Last rect reported to the callback, used to skip repeats; because it starts empty, an
     * initial empty rect is not reported.
     */
    private Rect lastRect = new Rect();
    private MraidFacade callback = null;
    private String tag = null;
    private AdEventListener listener = null;

    public AdVisibilityTracker(String tag, MraidFacade callback) {
        this.tag = tag;
        this.callback = callback;
        listener = new AdEventListener() {

            @Override
            public void onActivityStackPush(Activity activity) {
                synchronized (visibleRects) {
                    suspended = false;
                }
            }

            @Override
            public void onActivityStackPop(Activity activity) {
                synchronized (visibleRects) {
                    // Queue an empty exposure rect while suspended.
                    suspended = true;
                    visibleRects.clear();
                    visibleRects.add(new Rect());
                }
            }

            @Override
            public void onAdViewVisibilityUpdated(Rect exposedRect) {

                if (suspended) {
                    return;
                }

                // Add rect to the list of visible rects.
                synchronized (visibleRects) {
                    visibleRects.add(exposedRect);
                }
            }

            @Override
            public void onAdDismissedByAd() {
                stop();
            }

            @Override
            public void onAdDismissedByApp() {
                stop();
            }
        };

        // Add listener to event dispatcher.
        AdEventDispatcher.addListener(tag, listener);

        // Flushes start 200 ms after construction and repeat every 200 ms on the timer's own
        // thread.
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                flushRects();
            }
        }, 200, 200);
    }

    private void flushRects() {
        synchronized (visibleRects) {
            if (callback != null) {
                for (Rect rect : visibleRects) {
                    // Only rects that differ from the previous report are sent, so a queue of A,
                    // A, B yields two notifications, one for A and one for B.
                    if (!rect.equals(lastRect)) {
                        callback.notifyExposureUpdated(rect.left, rect.top, rect.width(), rect.height());
                        lastRect = rect;
                    }
                }
            }
            visibleRects.clear();
        }
    }

    public void stop() {
        synchronized (visibleRects) {
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }

            // Unregister Listeners
            AdEventDispatcher.removeListener(tag, listener);
            listener = null;

            // Clear rectangles.
            visibleRects.clear();
            visibleRects.add(new Rect());
            // Queuing an empty rect before the final flush reports (0, 0, 0, 0) once, unless the
            // last report was already empty; callback is cleared only after this flush.
            flushRects();

            // Null out callback
            callback = null;
        }
    }
}
