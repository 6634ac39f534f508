/*
 * Keeps the one Application object in a static field so code without a Context can reach it, then
 * starts Firebase, Paper, the BoxStoreHolder store, AppState and an AppOpenManager in onCreate.
 * preferenceStore reads that same field on every get(), so it must only be used after onCreate has
 * run.
 */
package com.dorvivia.songflip;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvivia.songflip.Util.AppOpenManager;
import com.google.firebase.FirebaseApp;

import java.util.function.Supplier;

import app.core.AppState;
import app.core.BoxStoreHolder;
import io.paperdb.Paper;

/**
 * The Application: holds the application context and the preferences that app.core reads, and
 * starts the app's state.
 */
public class AppController extends Application {
    private static AppController instance;

    /**
     * Each get() opens the private preferences file named after the package plus "_preferences",
     * e.g. package p gives the file p_preferences.
     */
    public static Supplier<SharedPreferences> preferenceStore = () ->
            instance.getSharedPreferences(instance.getPackageName() + "_preferences", Context.MODE_PRIVATE);

    public static AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls below so that getInstance and preferenceStore already
        // return this object while they run.
        instance = this;
        FirebaseApp.initializeApp(this);
        Paper.init(this);
        BoxStoreHolder.INSTANCE.init(this);
        AppState.getInstance();
        new AppOpenManager(this);
    }
}
