/*
 * Stands in for the app's Application under Robolectric and changes the order of its start.
 * attachBaseContext loads Retrofit's platform under a borrowed VM name, then calls onCreate itself
 * so the app's real start runs there; the started flag turns the framework's later onCreate call
 * into creating PlayerService2 and registering its binder, and onTerminate destroys that service.
 */
package com.dorvivia.songflip;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dorvivia.songflip.Service.PlayerService2;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric starts this in place of AppController (its "Test" name), to do the Android host's
 * part that the JVM host does otherwise:
 * - Retrofit decides its platform from java.vm.name when its Platform class loads, and on Android
 *   it answers calls on the main thread. The name is restored at once, so nothing else takes the
 *   JVM for Android.
 * - Robolectric creates the manifest's receivers before Application.onCreate, where Android creates
 *   them only for a broadcast: the app starts as soon as its context is attached, so that the
 *   receivers find it started.
 * - Robolectric binds no service by itself: binding the player service hands out the service that
 *   Android would create, and the app that Robolectric ends stops it.
 */
public class TestAppController extends AppController {
    private ServiceController<PlayerService2> playerService;
    private boolean started;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String vmName = System.getProperty("java.vm.name");
        try {
            System.setProperty("java.vm.name", "Dalvik");
            // Passing true runs the class's static setup now, while the property still reads
            // Dalvik.
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            // Restored in finally, so the JVM's name comes back even when the class is missing.
            System.setProperty("java.vm.name", vmName);
        }
        onCreate();
    }

    /** While attaching, Robolectric's context has no application yet: on Android it is this one. */
    @Override
    public Context getApplicationContext() {
        Context context = super.getApplicationContext();
        // Gives this app while the base context has none yet, as when onCreate runs from
        // attachBaseContext.
        return context != null ? context : this;
    }

    @Override
    public void onCreate() {
        if (!started) {
            started = true;
            super.onCreate();
        } else {
            // The service is created but not started; its binder is handed to bindService callers
            // through the shadow.
            playerService = Robolectric.buildService(PlayerService2.class).create();
            PlayerService2 service = playerService.get();
            Intent intent = new Intent(this, PlayerService2.class);
            Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    intent, new ComponentName(this, PlayerService2.class), service.onBind(intent));
        }
    }

    /** Robolectric ends each test's app here: its player stops, as the app's process would end. */
    @Override
    public void onTerminate() {
        if (playerService != null) {
            // Null if the framework's onCreate never reached the second branch.
            playerService.destroy();
        }
        super.onTerminate();
    }
}
