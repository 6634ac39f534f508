package com.dorvivia.songflip;

/**
 * Robolectric starts this in place of AppController (its "Test" name), to do the Android host's
 * part that the JVM lacks: Retrofit decides its platform from java.vm.name when its Platform class
 * loads, and on Android it answers calls on the main thread. The name is restored at once, so
 * nothing else takes the JVM for Android.
 */
public class TestAppController extends AppController {
    @Override
    public void onCreate() {
        String vmName = System.getProperty("java.vm.name");
        try {
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vmName);
        }
        super.onCreate();
    }
}
