package com.dorvivia.songflip;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.function.Supplier;

/**
 * The Application: holds the application context and the preferences that app.core reads.
 */
public class AppController extends Application {
    private static AppController instance;

    public static Supplier<SharedPreferences> preferenceStore = () ->
            instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
